/*
 * Confirm-dialog handler that asks OpenVPNService to delete the named profile's file; the service
 * then reloads its list and sends a profile event, so the form rebuilds.
 */
package app.vpn.config;

import android.content.DialogInterface;
import android.content.Intent;

import net.alrolin.openvpn.OpenVPNClient;
import net.alrolin.openvpn.OpenVPNService;

public final class ProfileRemoveListener implements DialogInterface.OnClickListener {
    public final OpenVPNClient client;
    public final String profileName;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only the positive button deletes the profile.
        if (which == DialogInterface.BUTTON_POSITIVE)
            client.startService(new Intent(client, OpenVPNService.class)
                    .setAction("net.alrolin.openvpn.ACTION_DELETE_PROFILE")
                    .putExtra(".FILENAME", profileName));
    }

    public ProfileRemoveListener(OpenVPNClient client, String profileName) {
        this.client = client;
        this.profileName = profileName;
    }
}
