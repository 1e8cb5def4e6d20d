// Stand-in for Cloud Storage for Firebase's com.google.firebase.storage.FirebaseStorage (Firebase
// is served only as AARs). The bucket is a folder under the app's files folder; the real SDK gets
// the app when Firebase starts with the process, this one asks the process for its Application.
package com.google.firebase.storage;

import android.app.ActivityThread;

import androidx.annotation.NonNull;

import java.io.File;

public class FirebaseStorage {
    private final File bucket;

    private FirebaseStorage(File bucket) {
        this.bucket = bucket;
    }

    @NonNull
    public static FirebaseStorage getInstance() {
        // A new object each call, unlike Firebase, which caches one per bucket.
        return new FirebaseStorage(new File(ActivityThread.currentApplication().getFilesDir(), "firebase-storage"));
    }

    @NonNull
    public StorageReference getReference() {
        return new StorageReference(bucket, "");
    }
}
