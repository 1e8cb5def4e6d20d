// Stand-in for Cloud Firestore's com.google.firebase.firestore.DocumentReference: reads, writes and
// listens to one document of the in-memory FirebaseFirestore store. Tasks are handed out finished.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    @NonNull
    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(firestore.read(path));
    }

    /** With SetOptions.merge(): the given fields are merged into the document, made if absent. */
    @NonNull
    public Task<Void> set(@NonNull Map<String, Object> data, @NonNull SetOptions options) {
        // The options are not read; every set merges.
        return firestore.write(path, data, false);
    }

    /** Replaces the given fields (keys are dotted field paths); fails when the document is absent. */
    @NonNull
    public Task<Void> update(@NonNull Map<String, Object> data) {
        return firestore.write(path, data, true);
    }

    @NonNull
    public ListenerRegistration addSnapshotListener(@NonNull EventListener<DocumentSnapshot> listener) {
        return firestore.listen(path, listener);
    }
}
