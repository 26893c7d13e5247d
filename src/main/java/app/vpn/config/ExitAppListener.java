/*
 * Dialog button handler that closes the client activity and has it take the VPN down as it goes.
 */
package app.vpn.config;

import android.content.DialogInterface;

import net.alrolin.openvpn.OpenVPNClient;

public final class ExitAppListener implements DialogInterface.OnClickListener {
    public final OpenVPNClient client;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // onDestroy stops the VPN when this flag is set.
        client.disconnectOnDestroy = true;
        // The flag is set before finish, so it is already true when onDestroy runs.
        client.finish();
    }

    public ExitAppListener(OpenVPNClient client) {
        this.client = client;
    }
}
