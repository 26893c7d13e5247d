package com.google.android.play.core.tasks;

/**
 * Stand-in for the store task's success listener.
 */
public interface OnSuccessListener<R> {
    void onSuccess(R result);
}
