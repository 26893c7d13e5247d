/*
 * Receives the answer from the system VPN consent screen and either connects the client or records
 * the refusal in its autostart state.
 */
package app.vpn.config;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import net.alrolin.openvpn.OpenVPNClient;

public final class VpnPrepareResultListener implements ActivityResultCallback<ActivityResult> {
    public final OpenVPNClient client;

    @Override
    public final void onActivityResult(ActivityResult result) {
        // A refused consent ends any pending autostart.
        if (result.getResultCode() == Activity.RESULT_OK)
            client.connect();
        else
            client.autostartState = 1;
    }

    public VpnPrepareResultListener(OpenVPNClient client) {
        this.client = client;
    }
}
