/*
 * Checks the app-update info on resume and passes a pending install state to the client's install
 * listener, as if the download had just finished.
 */
package app.vpn.config;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.tasks.OnSuccessListener;

import net.alrolin.openvpn.OpenVPNClient;

public final class ResumeListener implements OnSuccessListener<AppUpdateInfo> {
    public final OpenVPNClient client;

    @Override
    public final void onSuccess(AppUpdateInfo info) {
        // Install status 11: an update already downloaded raises the same Install prompt.
        if (info.installStatus() == 11)
            client.installStateListener.onStateUpdate(new InstallState(11));
    }

    public ResumeListener(OpenVPNClient client) {
        this.client = client;
    }
}
