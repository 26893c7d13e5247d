package app.vpn.config;

import android.content.DialogInterface;

import net.alrolin.openvpn.OpenVPNClient;

public final class InstallClickListener implements DialogInterface.OnClickListener {
    public final OpenVPNClient client;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Whichever button fires, the same appUpdateManager call runs, because which is not checked.
        client.appUpdateManager.completeUpdate();
    }

    public InstallClickListener(OpenVPNClient client) {
        this.client = client;
    }
}
