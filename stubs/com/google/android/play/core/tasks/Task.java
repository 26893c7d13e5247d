package com.google.android.play.core.tasks;

/**
 * Stand-in for the store's task: it has its result at once and hands it to each success
 * listener on the main thread.
 */
public class Task<R> {
    public final R result;

    public Task(R result) {
        this.result = result;
    }

    public Task<R> addOnSuccessListener(OnSuccessListener<? super R> listener) {
        TaskExecutors.MAIN_THREAD.execute(() -> listener.onSuccess(result));
        return this;
    }
}
