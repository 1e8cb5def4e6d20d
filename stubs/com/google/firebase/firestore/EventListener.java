// Stand-in for Cloud Firestore's com.google.firebase.firestore.EventListener: told of each
// snapshot, or of the error that ended listening.
package com.google.firebase.firestore;

import androidx.annotation.Nullable;

public interface EventListener<T> {
    void onEvent(@Nullable T value, @Nullable FirebaseFirestoreException error);
}
