// Stand-in for Cloud Storage for Firebase's com.google.firebase.storage.StorageReference: a path in
// the bucket folder. putFile copies the file of a file: Uri there; getDownloadUrl answers the
// copy's file: Uri.
// The real putFile hands out an UploadTask (a Task); here it is a finished Task of its snapshot.
package com.google.firebase.storage;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final File bucket;
    private final String path;

    StorageReference(File bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    @NonNull
    public StorageReference child(@NonNull String pathString) {
        String joined = (path + "/" + pathString).replaceAll("/+", "/").replaceAll("^/|/$", "");
        if (joined.isEmpty() || ("/" + joined + "/").matches(".*/\\.\\.?/.*")) {
            // A folder stands for the bucket, so "." and ".." may not lead out of it.
            throw new IllegalArgumentException("Invalid child path: " + pathString);
        }
        return new StorageReference(bucket, joined);
    }

    @NonNull
    public Task<UploadTask.TaskSnapshot> putFile(@NonNull Uri uri) {
        File target = new File(bucket, path);
        try {
            target.getParentFile().mkdirs();
            // Only the Uri's path is read, so a content: Uri, which Firebase's putFile accepts,
            // does not lead to its file.
            Files.copy(new File(uri.getPath()).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Tasks.forResult(new UploadTask.TaskSnapshot());
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    @NonNull
    public Task<Uri> getDownloadUrl() {
        File target = new File(bucket, path);
        if (!target.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return Tasks.forResult(Uri.fromFile(target));
    }
}
