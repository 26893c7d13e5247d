/*
 * Rename-dialog handler: on the positive button it sends the old profile name and the typed new
 * one to OpenVPNService, which renames the file, reloads the list and sends a profile event.
 */
package app.vpn.config;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import net.alrolin.openvpn.OpenVPNClient;
import net.alrolin.openvpn.OpenVPNService;

public final class ProfileRenameListener implements DialogInterface.OnClickListener {
    public final OpenVPNClient client;
    public final String oldName;
    public final EditText nameInput;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only the positive button renames the profile.
        if (which == DialogInterface.BUTTON_POSITIVE)
            client.startService(new Intent(client, OpenVPNService.class)
                    .setAction("net.alrolin.openvpn.ACTION_RENAME_PROFILE")
                    .putExtra(".FILENAME", oldName)
                    .putExtra(".NEW_NAME", nameInput.getText().toString()));
    }

    public ProfileRenameListener(OpenVPNClient client, String oldName, EditText nameInput) {
        this.client = client;
        this.oldName = oldName;
        this.nameInput = nameInput;
    }
}
