/*
 * Downloads the encoded profile bundle, decrypts it into a temporary zip in the app's files
 * directory, replaces every existing .ovpn file there with the archive's entries, then records the
 * config version and starts OpenVPNService with the import-update action. Each step feeds the next
 * through in-memory buffers and the temp file, so old profiles are deleted only after download and
 * decryption have succeeded. Any exception ends with the progress dialog dismissed and an error
 * toast posted to the UI thread.
 */
package app.vpn.config;

import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.misaki.readyvpn.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import common.util.io.streams.StreamUtils;
import net.alrolin.openvpn.OpenVPNClient;
import net.alrolin.openvpn.OpenVPNService;
import net.alrolin.openvpn.ovpnapi;

public final class ConfigUpdater implements Runnable {
    public final OpenVPNClient client;
    public final ProgressDialog progressDialog;

    public ConfigUpdater(OpenVPNClient ovpnClient, ProgressDialog progressDialog) {
        this.client = ovpnClient;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void run() {
        OpenVPNClient ovpnClient = this.client;
        try {
            URL url = new URL(ovpnapi.configUrl());
            // The decrypted archive goes to "temp" so ZipInputStream can read it back from disk;
            // if a later step throws, the file is left in place.
            File file = new File(ovpnClient.getFilesDir(), "temp");
            BufferedInputStream inputStream = new BufferedInputStream(url.openStream());
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try {
                // The download is Base64 text of an AES-encrypted zip archive
                StreamUtils.copy(inputStream, outputStream);
                byte[] cipherBytes = Base64.decode(outputStream.toByteArray(), Base64.DEFAULT);
                // The key string's bytes are used directly as the AES key, so their length must be
                // a valid AES key size or init throws and the error path runs.
                SecretKeySpec keySpec = new SecretKeySpec(ovpnapi.key().getBytes(), "AES");
                Cipher c = Cipher.getInstance("AES");
                c.init(Cipher.DECRYPT_MODE, keySpec);
                // If the payload cannot be decrypted, doFinal throws before any profile file is
                // touched, so the existing profiles survive a bad download.
                byte[] configData = c.doFinal(cipherBytes);
                outputStream.close();
                inputStream.close();
                ByteArrayInputStream inputStream2 = new ByteArrayInputStream(configData);
                FileOutputStream outputStream2 = new FileOutputStream(file);
                try {
                    StreamUtils.copy(inputStream2, outputStream2);
                    outputStream2.close();
                    inputStream2.close();
                    // Drop the old profiles before unpacking the new ones
                    File[] files = new File(ovpnClient.getFilesDir().toString()).listFiles();
                    if (files != null) {
                        for (File f : files) {
                            if (f.toString().endsWith(".ovpn")) {
                                Log.d("OpenVPNClient", "remove config path: " + f.delete());
                            }
                        }
                    }
                    ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(file));
                    while (true) {
                        try {
                            ZipEntry nextEntry = zipInputStream.getNextEntry();
                            if (nextEntry == null) {
                                break;
                            }
                            // Entry names are URL-encoded into one flat file name, so "dir/a
                            // b.ovpn" becomes "dir%2Fa+b.ovpn" and a path separator in a name
                            // never creates a subdirectory.
                            File newFile = new File(ovpnClient.getFilesDir(), URLEncoder.encode(nextEntry.getName(), "UTF-8"));
                            outputStream = new ByteArrayOutputStream();
                            try {
                                // ZipInputStream signals end of data at the end of each entry, so
                                // this buffer receives a single entry's bytes.
                                StreamUtils.copy(zipInputStream, outputStream);
                                outputStream.close();
                                // Each entry goes through ConfigHelper.decodeConfig, so the files
                                // on disk hold its output rather than the raw archive bytes.
                                inputStream2 = new ByteArrayInputStream(ConfigHelper.decodeConfig(outputStream.toByteArray()));
                                outputStream2 = new FileOutputStream(newFile);
                                try {
                                    StreamUtils.copy(inputStream2, outputStream2);
                                    outputStream2.close();
                                    inputStream2.close();
                                } catch (Throwable th) {
                                    inputStream2.close();
                                    throw th;
                                }
                            } catch (Throwable th2) {
                                outputStream.close();
                                throw th2;
                            }
                        } catch (Throwable th3) {
                            zipInputStream.close();
                            throw th3;
                        }
                    }
                    zipInputStream.close();
                    // The success steps below run only when the temp file is deleted; otherwise
                    // the method returns without dismissing the dialog.
                    if (file.delete()) {
                        // The version is stored as its decimal string, so a configVersion of 7 is
                        // saved as "7".
                        ovpnClient.prefsEditor.putString("update", ovpnClient.configVersion + "").apply();
                        ovpnClient.prefsEditor.putString("version_config", ovpnClient.configVersion + "");
                        progressDialog.dismiss();
                        Intent intent = new Intent(ovpnClient, OpenVPNService.class);
                        intent.setAction("net.alrolin.openvpn.ACTION_IMPORT_UPDATE");
                        ovpnClient.startService(intent);
                        ovpnClient.runOnUiThread(new ImportFinishedTask(ovpnClient));
                    }
                } catch (Throwable th4) {
                    outputStream2.close();
                    throw th4;
                }
            } catch (Throwable th5) {
                outputStream.close();
                inputStream.close();
                throw th5;
            }
        } catch (Exception e) {
            // Network, Base64, cipher, zip and file errors all land here because each is an
            // Exception.
            progressDialog.dismiss();
            String toastText = ovpnClient.getString(R.string.toast_error);
            ovpnClient.runOnUiThread(new ErrorToast(ovpnClient, toastText));
        }
    }
}
