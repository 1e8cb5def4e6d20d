// Stand-in for Cloud Firestore's com.google.firebase.firestore.FirebaseFirestoreException: a
// failed Firestore call, with its code.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

public class FirebaseFirestoreException extends Exception {
    public enum Code {
        NOT_FOUND
    }

    public FirebaseFirestoreException(@NonNull String detailMessage, @NonNull Code code) {
        // The code is dropped; Firestore's exception keeps it for getCode.
        super(detailMessage);
    }
}
