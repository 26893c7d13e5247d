/*
 * Dialog button handler that closes the client activity through finish, whichever button was
 * pressed, since which is never checked.
 */
package app.vpn.config;

import android.content.DialogInterface;

import net.alrolin.openvpn.OpenVPNClient;

public final class ExitClickListener implements DialogInterface.OnClickListener {
    public final OpenVPNClient client;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        client.finish();
    }

    public ExitClickListener(OpenVPNClient client) {
        this.client = client;
    }
}
