// Stand-in for Play services' com.google.android.gms.tasks.Task (Play services is served only as
// AARs). A task here is already finished when it is handed out: it holds a result or an exception,
// and each listener added is called at once on the adding thread.
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public TResult getResult() {
        if (exception != null) {
            throw new RuntimeExecutionException(exception);
        }
        return result;
    }

    public Exception getException() {
        return exception;
    }

    @NonNull
    public Task<TResult> addOnCompleteListener(@NonNull OnCompleteListener<TResult> listener) {
        // Runs before this returns; Play services would post it to the main thread.
        listener.onComplete(this);
        return this;
    }
}
