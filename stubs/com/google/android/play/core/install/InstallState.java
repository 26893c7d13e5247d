package com.google.android.play.core.install;

/**
 * Stand-in for the store's install state.
 */
public class InstallState {
    public final int status;

    public InstallState(int status) {
        this.status = status;
    }

    public int installStatus() {
        return status;
    }
}
