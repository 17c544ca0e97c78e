// Stand-in for Play services' TaskCompletionSource: the one place that completes its Task.
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {
    private final Task<TResult> task = new Task<>();

    public Task<TResult> getTask() {
        return task;
    }

    public boolean trySetResult(TResult result) {
        return task.complete(result, null);
    }

    /**
     * A null exception is not rejected here and completes the task as successful; Play services
     * requires it non-null.
     */
    public boolean trySetException(Exception exception) {
        return task.complete(null, exception);
    }

    public void setResult(TResult result) {
        if (!trySetResult(result)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    public void setException(Exception exception) {
        if (!trySetException(exception)) {
            throw new IllegalStateException("Task is already complete");
        }
    }
}
