package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the store's in-app update manager. It offers no app update: only a test's own call
 * sets availability or installStatus, or reports an install state.
 */
public class AppUpdateManager {
    public static int availability = 1;
    public static int installStatus = 0;
    public final List<InstallStateUpdatedListener> listeners = new ArrayList<>();
    public boolean completed;

    /**
     * The task that delivers the app update info.
     */
    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<>(new AppUpdateInfo(availability, installStatus));
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Completes a downloaded update.
     */
    public void completeUpdate() {
        // Only sets the flag; the real manager installs the downloaded update and restarts the
        // app.
        completed = true;
    }

    /**
     * Starts the update flow, an activity for result with the given request code, when the info
     * offers an update.
     */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int updateType, Activity activity, int requestCode) {
        if (info.updateAvailability() != AppUpdateInfo.UPDATE_AVAILABLE)
            return false;
        // updateType is ignored and a store page is opened, where the real manager runs its own
        // flexible or immediate update flow.
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())), requestCode);
        return true;
    }

    public void reportInstallState(int status) {
        for (InstallStateUpdatedListener listener : listeners)
            listener.onStateUpdate(new InstallState(status));
    }
}
