package com.google.android.play.core.appupdate;

/**
 * Stand-in for the store's app update info.
 */
public final class AppUpdateInfo {
    public static final int UPDATE_AVAILABLE = 2;
    public final int availability;
    public final int status;

    public AppUpdateInfo(int availability, int status) {
        this.availability = availability;
        this.status = status;
    }

    /**
     * The update availability: 2 when an update is offered.
     */
    public int updateAvailability() {
        return availability;
    }

    /**
     * The install status: 11 when an update is downloaded.
     */
    public int installStatus() {
        return status;
    }
}
