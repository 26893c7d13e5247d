/*
 * Install-state listener that reacts only to status code 11. In that case it shows a dialog whose
 * Install button runs InstallClickListener and whose Cancel button only dismisses the dialog.
 */
package app.vpn.config;

import androidx.appcompat.app.AlertDialog;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;

import net.alrolin.openvpn.OpenVPNClient;

public final class UpdateInstallListener implements InstallStateUpdatedListener {
    public final OpenVPNClient client;

    @Override
    public final void onStateUpdate(InstallState installState) {
        // Every other status, including failures, produces no dialog.
        if (installState.installStatus() == 11) {
            AlertDialog.Builder builder = new AlertDialog.Builder(client);
            builder.setTitle("New update app avalible");
            builder.setMessage("You confirm to update app install button");
            // A null listener means Cancel just closes the dialog and leaves the update
            // uninstalled.
            builder.setNegativeButton("Cancel", null);
            InstallClickListener listener = new InstallClickListener(client);
            // A fresh InstallClickListener is created for each dialog and holds the same client.
            builder.setPositiveButton("Install", listener);
            builder.show();
        }
    }

    public UpdateInstallListener(OpenVPNClient client) {
        this.client = client;
    }
}
