// Stand-in for Cloud Firestore's com.google.firebase.firestore.CollectionReference: names a
// collection of the in-memory FirebaseFirestore store.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

public class CollectionReference {
    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    @NonNull
    public DocumentReference document(@NonNull String documentPath) {
        return firestore.document(path + "/" + documentPath);
    }
}
