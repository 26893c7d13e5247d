/*
 * Shows the config update notice with its release notes; confirming opens a progress dialog and
 * starts ConfigUpdater on a new thread, while cancel just closes the notice.
 */
package app.vpn.config;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.misaki.readyvpn.R;

import net.alrolin.openvpn.OpenVPNClient;

public final class UpdateNoticeTask implements Runnable {
    public final OpenVPNClient client;
    public final CharSequence notes;

    @Override
    public final void run() {
        // Builds dialogs, so this task must run on the UI thread; the style comes from
        // "theme_dialog", defaulting to AppTheme_Dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(client, client.defaultPrefs
                .getInt("theme_dialog", R.style.AppTheme_Dialog));
        // The title is filled in with the version held in the client's configVersion.
        builder.setTitle(client.getString(R.string.update_title, client.configVersion));
        builder.setMessage(notes);
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ConfigUpdater downloads on its own thread and dismisses this dialog when done.
                final ProgressDialog progressDialog = new ProgressDialog(client);
                progressDialog.setMessage(client.getString(R.string.downloading));
                progressDialog.show();
                new Thread(new ConfigUpdater(client, progressDialog)).start();
            }
        });
        // A null listener: cancel only dismisses the dialog.
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    public UpdateNoticeTask(OpenVPNClient client, CharSequence notes) {
        this.client = client;
        this.notes = notes;
    }
}
