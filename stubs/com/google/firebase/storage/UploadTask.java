// Stand-in for Cloud Storage for Firebase's com.google.firebase.storage.UploadTask; only its
// TaskSnapshot type (what a finished upload hands its listeners) is used here.
package com.google.firebase.storage;

public class UploadTask {
    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
