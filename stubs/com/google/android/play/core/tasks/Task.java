package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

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
        // Always succeeds here; the real task can fail.
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        return this;
    }
}
