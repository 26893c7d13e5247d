package com.google.android.play.core.appupdate;

import android.content.Context;

/**
 * Stand-in for the store's update manager factory: every call returns the one shared manager.
 */
public final class AppUpdateManagerFactory {
    /**
     * The shared manager; a test sets it back to null for a new one.
     */
    public static AppUpdateManager manager;

    public static synchronized AppUpdateManager create(Context context) {
        if (manager == null)
            manager = new AppUpdateManager();
        return manager;
    }
}
