/*
 * Task that fetches text from ovpnapi.updateUrl() and reads the first line as a version number and
 * the remaining lines as update notes. When that version is greater than the one stored under
 * "update" in defaultPrefs, it posts UpdateNoticeTask with the notes to the UI thread. Any
 * exception from connecting, reading or parsing posts ErrorToast with toast_error instead. The
 * parsed version is written to the client's configVersion field.
 */
package app.vpn.config;

import com.misaki.readyvpn.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import net.alrolin.openvpn.OpenVPNClient;
import net.alrolin.openvpn.ovpnapi;

public final class UpdateChecker implements Runnable {
    public final OpenVPNClient client;

    @Override
    public final void run() {
        OpenVPNClient openVPNClient = client;
        try {
            URL url = new URL(ovpnapi.updateUrl());
            // A blocking network read; Android rejects network calls on the main thread, so run()
            // has to execute on another thread.
            InputStream openStream = url.openStream();
            try {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openStream));

                try {
                    StringBuilder sb = new StringBuilder();

                    // The first line holds the latest version, the rest is the update text
                    boolean firstLine = true;
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) {
                            break;
                        } else if (firstLine) {
                            // A non-numeric first line throws NumberFormatException, which ends in
                            // the error toast below. With an empty response, configVersion keeps
                            // its old value.
                            openVPNClient.configVersion = Double.parseDouble(readLine);
                            firstLine = false;
                        } else {
                            // Each note line gets a newline appended, so the notes end with a
                            // trailing "\n".
                            sb.append(readLine).append("\n");
                        }
                    }

                    // Example: fetched "1.2" against a stored "1.1" shows the notice, while an
                    // equal value does not; with nothing stored the default "0.0" applies, so any
                    // positive version qualifies.
                    if (openVPNClient.configVersion > Double.parseDouble(openVPNClient.defaultPrefs.getString("update", "0.0"))) {
                        // The notice is handed to runOnUiThread rather than built here, because
                        // this method runs on the network thread.
                        openVPNClient.runOnUiThread(new UpdateNoticeTask(openVPNClient, sb));
                    }
                } catch (Throwable th) {
                    try {
                        bufferedReader.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
                bufferedReader.close();
            } catch (Throwable th3) {
                if (openStream != null) {
                    try {
                        openStream.close();
                    } catch (Throwable th4) {
                        th3.addSuppressed(th4);
                    }
                }
                throw th3;
            }
            if (openStream != null) openStream.close();
        } catch (Exception unused) {
            String string = openVPNClient.getString(R.string.toast_error);
            // The error message is also shown through runOnUiThread, as the toast must be created
            // on the UI thread.
            openVPNClient.runOnUiThread(new ErrorToast(openVPNClient, string));
        }
    }

    public UpdateChecker(OpenVPNClient openVPNClient) {
        this.client = openVPNClient;
    }
}
