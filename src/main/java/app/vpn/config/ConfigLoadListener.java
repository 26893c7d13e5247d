/*
 * Once the app-update info is fetched, starts the config update check and, when the store offers
 * an app update, opens its update flow against the client activity.
 */
package app.vpn.config;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.tasks.OnSuccessListener;

import net.alrolin.openvpn.OpenVPNClient;

public final class ConfigLoadListener implements OnSuccessListener<AppUpdateInfo> {
    public final OpenVPNClient client;

    /**
     * The config check starts on every successful lookup, whether or not an app update is
     * available.
     */
    @Override
    public final void onSuccess(AppUpdateInfo info) {
        // The config update check reads the network, so it runs off the main thread.
        new Thread(new UpdateChecker(client)).start();
        // When the store offers an app update, its flow reports back as request 123.
        if (info.updateAvailability() == AppUpdateInfo.UPDATE_AVAILABLE)
            client.appUpdateManager.startUpdateFlowForResult(info, 1, client, 123);
    }

    public ConfigLoadListener(OpenVPNClient client) {
        this.client = client;
    }
}
