/*
 * Runs when a config import finishes: it shows a toast, forces the form to rebuild with the
 * current VPN state, and refreshes the config version label.
 */
package app.vpn.config;

import android.widget.Toast;

import com.misaki.readyvpn.R;

import java.util.Locale;

import net.alrolin.openvpn.OpenVPNClient;

public final class ImportFinishedTask implements Runnable {
    public final OpenVPNClient client;

    @Override
    public final void run() {
        Toast.makeText(client, R.string.update_finished, Toast.LENGTH_LONG).show();
        // The forced rebuild makes the form pick up the imported profiles.
        client.updateUi(client.isVpnActive(), 1 << 16, null);
        // Read after updateUi: its commit on prefsEditor also writes the "version_config" that
        // ConfigUpdater put on that editor.
        client.versionText.setText(String.format(Locale.ENGLISH, "%s %s",
                client.getString(R.string.vs_config),
                client.defaultPrefs.getString("version_config", "1.0")));
    }

    public ImportFinishedTask(OpenVPNClient client) {
        this.client = client;
    }
}
