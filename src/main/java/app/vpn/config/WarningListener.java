/*
 * Warning-dialog button handler: it marks the dialog closed and, when a connection came up while
 * it was open, completes the deferred finish.
 */
package app.vpn.config;

import android.content.DialogInterface;

import net.alrolin.openvpn.OpenVPNClient;

public final class WarningListener implements DialogInterface.OnClickListener {
    public final OpenVPNClient client;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final int state = client.dialogState;
        // Reset first, so the dialog counts as closed whatever follows.
        client.dialogState = 1;
        // A value other than 4 and 1 is the autostart state applyStatus handed over when the
        // connection came up while this dialog was open; the screen now finishes as it would have.
        if (state != 4 && state != 1)
            new VpnFinishTask(client).run();
    }

    public WarningListener(OpenVPNClient client) {
        this.client = client;
    }
}
