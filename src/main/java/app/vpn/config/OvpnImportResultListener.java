/*
 * Handles the document picker's result by importing an OpenVPN profile. It reads the chosen
 * document's display name and accepts only names ending in .ovpn in any letter case. It then reads
 * the whole content, passes the bytes through ConfigHelper.decode and sends the resulting UTF-8
 * text, with the name minus its extension, to OpenVPNService as an import-profile request. The
 * cursor and both streams are closed by nested try/close blocks that attach close failures to the
 * original exception as suppressed ones.
 */
package app.vpn.config;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import common.util.io.streams.StreamUtils;
import net.alrolin.openvpn.OpenVPNClient;
import net.alrolin.openvpn.OpenVPNService;

public final class OvpnImportResultListener implements ActivityResultCallback<ActivityResult> {
    public final OpenVPNClient client;

    @Override
    public final void onActivityResult(ActivityResult activityResult) {
        // Any result code other than RESULT_OK, such as a cancelled pick, is ignored without
        // logging.
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            Intent intent = activityResult.getData();
            Objects.requireNonNull(intent);
            Uri data = intent.getData();
            Cursor cursor = client.getContentResolver().query(data, null, null, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    // _display_name is the provider's display-name column, so the extension check
                    // uses the name the picker showed and not the URI path.
                    String string = cursor.getString(cursor.getColumnIndex("_display_name"));
                    // Lower-casing first lets a name such as "Home.OVPN" pass as well as
                    // "home.ovpn".
                    if (string.toLowerCase().endsWith(".ovpn")) {
                        // Drops the five-character ".ovpn" suffix: "home.ovpn" has length 9, so
                        // substring(0, 4) gives "home".
                        String substring = string.substring(0, string.length() - 5);
                        Log.d("OpenVPNClient", substring);
                        try {
                            InputStream openInputStream = client.getContentResolver().openInputStream(data);
                            try {
                                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                try {
                                    StreamUtils.copy(openInputStream, byteArrayOutputStream);
                                    // The profile text handed to the service is the decoded form
                                    // of the file bytes, not the raw file, read as UTF-8.
                                    String str = new String(ConfigHelper.decode(byteArrayOutputStream.toByteArray()), StandardCharsets.UTF_8);
                                    // The service receives the bare profile name under .FILENAME
                                    // and the decoded text under .CONTENT.
                                    client.startService(new Intent(client, OpenVPNService.class)
                                            .setAction("net.alrolin.openvpn.ACTION_IMPORT_PROFILE_VIA_PATH")
                                            .putExtra(".FILENAME", substring)
                                            .putExtra(".CONTENT", str));
                                } catch (Throwable th) {
                                    try {
                                        byteArrayOutputStream.close();
                                    } catch (Throwable th2) {
                                        th.addSuppressed(th2);
                                    }
                                    throw th;
                                }
                                byteArrayOutputStream.close();
                            } catch (Throwable th) {
                                if (openInputStream != null) {
                                    try {
                                        openInputStream.close();
                                    } catch (Throwable th2) {
                                        th.addSuppressed(th2);
                                    }
                                }
                                throw th;
                            }
                            if (openInputStream != null) {
                                openInputStream.close();
                            }
                        } catch (Exception e) {
                            // Read, decode and service-start failures are only logged here, and
                            // control still reaches the cursor close below.
                            Log.d("OpenVPNClient", e.getMessage(), e);
                        }
                    } else {
                        // A file with any other extension is skipped with only a log line.
                        Log.d("OpenVPNClient", "Selected file not supported");
                    }
                }
            } catch (Throwable th3) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable th4) {
                        th3.addSuppressed(th4);
                    }
                }
                // The cursor is closed before the failure propagates.
                throw th3;
            }
            // Normal-path close, also reached when the cursor has no rows and nothing was
            // imported.
            cursor.close();
        }

    }

    public OvpnImportResultListener(OpenVPNClient client) {
        this.client = client;
    }
}
