package com.google.android.play.core.review;

/**
 * Stand-in for the store's review manager.
 */
public class ReviewManager {
}
