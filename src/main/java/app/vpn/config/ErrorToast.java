/*
 * Runnable that shows a fixed message as a long toast over the client activity.
 */
package app.vpn.config;

import android.widget.Toast;

import net.alrolin.openvpn.OpenVPNClient;

public final class ErrorToast implements Runnable {
    public final OpenVPNClient client;
    public final String text;

    @Override
    public final void run() {
        // Toast.makeText needs a thread with a looper, such as the UI thread, to run on.
        Toast.makeText(client, text, Toast.LENGTH_LONG).show();
    }

    public ErrorToast(OpenVPNClient client, String text) {
        this.client = client;
        this.text = text;
    }
}
