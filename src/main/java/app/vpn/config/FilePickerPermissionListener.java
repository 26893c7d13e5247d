/*
 * Receives the outcome of a permission request and, when it was granted, opens the system content
 * picker for openable documents of any MIME type through the client's vpnServiceLauncher, which
 * then delivers the chosen document.
 */
package app.vpn.config;

import android.content.Intent;
import android.util.Log;

import androidx.activity.result.ActivityResultCallback;

import net.alrolin.openvpn.OpenVPNClient;

public final class FilePickerPermissionListener implements ActivityResultCallback<Boolean> {
    public final OpenVPNClient client;

    @Override
    public final void onActivityResult(Boolean bool) {
        Log.d("OpenVPNClient", "request permission result: " + bool);
        // A denied request (false) only produces the log line above, and no picker opens.
        if (bool) {
            Intent intent = new Intent("android.intent.action.GET_CONTENT")
                    .addCategory("android.intent.category.OPENABLE")
                    .putExtra("android.provider.extra.INITIAL_URI", "/storage/emulated/0")
                    .putExtra("android.content.extra.SHOW_ADVANCED", true)
                    .setType("*/*");
            client.vpnServiceLauncher.launch(intent);
        }

    }

    public FilePickerPermissionListener(OpenVPNClient client) {
        this.client = client;
    }
}
