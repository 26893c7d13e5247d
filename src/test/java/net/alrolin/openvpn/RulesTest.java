/*
 * Exercises the rules behind the main screen, using the client activity and host that AppTestBase
 * provides. Most tests change preferences or imported profiles, trigger the client, and then read
 * back the result. That result may be images in a server row, formatted byte text, extras on the
 * service intent that connect starts, the selected profile and saved preference, or a dialog.
 * Where queued main-looper work or background threads must finish first, host.pump or host.waitFor
 * runs before the asserts.
 */
package net.alrolin.openvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import app.vpn.config.ServerSpinnerAdapter;

import com.misaki.readyvpn.R;

import org.junit.Test;

/**
 * The rules that the screen's actions rest on.
 */
public class RulesTest extends AppTestBase {
    /**
     * Gives the drawable resource id the image was created from, or 0 when the view is not
     * visible, so an image that is hidden reads as 0 in the expected table.
     */
    private int image(View row, int id) {
        final ImageView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? shadowOf(view.getDrawable()).getCreatedFromResId() : 0;
    }

    @Test
    public void serverRowsTakeTheFirstMatchingTags() {
        final String[] names = {"SG ViP_Free", "INDO-1", "TH True", "ViP_Free_Gaming", "vip"};
        // Each pair is {image in spinner_image_selected, image in spinner_image}: "SG ViP_Free"
        // gets both, "INDO-1" only its country, and "vip" alone gets neither, so both views are
        // hidden.
        final int[][] expected = {{R.drawable.ic_logo, R.drawable.ic_icon_singapore}, {0, R.drawable.ic_icon_indonesia},
                {R.drawable.ic_sim_true, R.drawable.ic_icon_thailand}, {R.drawable.ic_logo, R.drawable.ic_icon_gaming},
                {0, 0}};
        final ServerSpinnerAdapter adapter = new ServerSpinnerAdapter(client, names, client.serverSpinner);
        for (int i = 0; i < names.length; i++) {
            // Passing null as convertView gives the adapter no earlier row to reuse for this name.
            final View row = adapter.getView(i, null, client.serverSpinner);
            assertEquals(names[i], expected[i][0], image(row, R.id.spinner_image_selected));
            assertEquals(names[i], expected[i][1], image(row, R.id.spinner_image));
        }
    }

    @Test
    public void bytesAreFormattedByPowersOf1000InUnitsOf1024() {
        // The unit steps at each power of 1000, but the value is divided by 1024 for it: 999 stays
        // "999 B", 1000 becomes 1000/1024 = 0.977 shown as "0.98 KB", 1500/1024 = 1.465 gives
        // "1.46 KB", and 1e6/1024² = 0.954 gives "0.95 MB".
        assertEquals("999 B", OpenVPNClient.formatBytes(999));
        assertEquals("0.98 KB", OpenVPNClient.formatBytes(1000));
        assertEquals("1.46 KB", OpenVPNClient.formatBytes(1500));
        assertEquals("0.95 MB", OpenVPNClient.formatBytes(1e6f));
        assertEquals("0.93 GB", OpenVPNClient.formatBytes(1e9f));
        assertEquals("0.91 TB", OpenVPNClient.formatBytes(1e12f));
    }

    /**
     * Calls connect and takes the service intent it started straight from the shadow application,
     * before any pump could hand it to the service, so each call reads the request that connect
     * just built.
     */
    private Intent connectRequest() {
        client.connect();
        return shadowOf(host.app).getNextStartedService();
    }

    @Test
    public void theInjectorContentKeepsItsOrderAndCertlessProfilesDisableTheClientCert() throws Exception {
        importProfile("home", remote());
        // A profile with no injector preferences set sends no CONTENT extra at all.
        assertNull(connectRequest().getStringExtra("net.alrolin.openvpn.CONTENT"));
        // With USEKEY_START and USE_GET on, the content is a Host header option and a GET request
        // line for URL_HOST_KEY, ended by a blank line.
        client.defaultPrefs.edit().putBoolean("USEKEY_START", true).putBoolean("USE_GET", true)
                .putString("URL_HOST_KEY", "h").commit();
        assertEquals("http-proxy-option EXT2 Host: h\nhttp-proxy-option EXT2 \"GET http://h HTTP/1.0\"\n\n",
                connectRequest().getStringExtra("net.alrolin.openvpn.CONTENT"));
        final String[] keys = {"USEKEY_START", "PULL_KEY", "REDIRECT_KEY", "ONLINE_HOST_KEY", "FORWARD_HOST_KEY",
                "FORWARDED_FOR_KEY", "KEEP_ALIVE_KEY", "USE_DNS", "USE_DNS2", "USE_GET", "USE_POST", "USE_PUT",
                "USE_FONT", "USE_BACK", "USE_HEAD", "USE_TRACE", "USE_OPTIONS", "USE_PATCH", "USE_PROPATCH", "USE_DELETE"};
        // Every injector switch is turned on so the test can check the order of all the lines the
        // content can hold.
        for (String key : keys)
            client.defaultPrefs.edit().putBoolean(key, true).commit();
        client.defaultPrefs.edit().putString("URL_HOST_KEY", "h").putString("DNS_ONE", "1.1.1.1")
                .putString("DNS_TWO", "9.9.9.9").commit();
        final Intent request = connectRequest();
        final String content = request.getStringExtra("net.alrolin.openvpn.CONTENT");
        final String[] order = {"http-proxy-option EXT2 Host: h\n", "\"GET http://h HTTP/1.0\"", "\"POST http://h",
                "\"PUT @h", "\"HEAD @h", "\"TRACE @h", "\"OPTIONS @h", "\"PATCH @h", "\"PROPATCH @h", "\"DELETE @h",
                "X-Online-Host: h", "X-Forward-Host: h", "X-Forwarded-For: h", "Connection Keep-Alive",
                "Upgrade-Insecure-Requests: 2", "Upgrade-Insecure-Requests: 1", "DNS 8.8.8.8\n", "DNS 8.8.4.4\n",
                "DNS 1.1.1.1\n", "DNS 9.9.9.9\n", "pull\n", "redirect-gateway def1\n\n"};
        // Each part must first appear after the previous part's first position; indexOf gives -1
        // for a missing part, and -1 is never greater than at, which starts at -1, so a missing
        // part fails too.
        int at = -1;
        for (String part : order) {
            assertTrue(part, content.indexOf(part) > at);
            at = content.indexOf(part);
        }
        // The first and last parts must also sit at the very start and end, so nothing comes
        // before the Host line or after the closing blank line.
        assertTrue(content.startsWith(order[0]) && content.endsWith(order[order.length - 1]));
        // A profile without a client certificate makes the request ask the service to disable the
        // client certificate.
        assertEquals("DISABLE_CLIENT_CERT", request.getStringExtra("net.alrolin.openvpn.EPKI_ALIAS"));

        // Adding a cert line to the profile removes the alias extra from the next request.
        importProfile("certified", remote() + "cert client.crt\n");
        assertNull(connectRequest().getStringExtra("net.alrolin.openvpn.EPKI_ALIAS"));
    }

    @Test
    public void theFormPicksTheOverrideTheSpinnerTheSavedProfileOrTheFirst() throws Exception {
        importProfile("a", remote());
        importProfile("b", remote());
        importProfile("c", remote());
        // A profile name passed to updateUi selects that profile and saves it under the profile
        // preference.
        client.updateUi(false, 1 << 16, "b");
        assertEquals("b", client.profileSpinner.getSelectedItem());
        assertEquals("b", client.prefs.getString("profile"));
        // With no name passed, the saved preference decides, so "b" stays selected.
        client.updateUi(false, 1 << 16, null);
        assertEquals("b", client.profileSpinner.getSelectedItem());
        // A saved name that matches no imported profile falls back to the first profile, and the
        // fallback is saved in its place.
        client.prefs.sharedPrefs.edit().putString("profile", "gone").commit();
        client.updateUi(false, 1 << 16, null);
        assertEquals("a", client.profileSpinner.getSelectedItem());
        assertEquals("a", client.prefs.getString("profile"));

        // The pump lets the spinner's new selection reach its listener, which saves the picked
        // profile.
        client.profileSpinner.setSelection(2);
        host.pump();
        assertEquals("c", client.prefs.getString("profile"));
    }

    @Test
    public void statusDialogsShowForLiveEventsButNotForReplays() {
        final OpenVPNService.EventMsg event = new OpenVPNService.EventMsg();
        event.resId = R.string.tap_not_supported;
        // Applying the event directly with these flags shows no dialog, while onStatusChanged for
        // the same event raises the TAP dialog.
        client.applyStatus(event, true, false, true);
        assertNull(dialog());
        client.onStatusChanged(event);
        assertEquals(str(R.string.tap_unsupported_title), title());

        // A warning event shows its info text as the dialog message; dialogState reads 4 while it
        // shows and 1 after the positive button closes it.
        event.resId = R.string.warn_msg;
        event.info = "Weak cipher";
        client.onStatusChanged(event);
        assertEquals("Weak cipher", message());
        assertEquals(4, client.dialogState);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, client.dialogState);
    }

    @Test
    public void autostartWhileConnectedSwitchesOnlyToAnotherProfile() throws Exception {
        importProfile("home", remote());
        importProfile("work", remote());
        client.updateUi(false, 1 << 16, "home");
        // The tunnel is connected on "home" before any autostart intent arrives.
        clickConnect();
        waitForStatus(R.string.connected);
        final String extra = "net.alrolin.openvpn.AUTOSTART_PROFILE_NAME";
        // Autostarting the profile that is already connected leaves the tunnel up and sets no
        // pending profile.
        final OpenVPNClient same = host.launch(new Intent().putExtra(extra, "home")).get();
        assertTrue(host.service.connected);
        assertNull(same.pendingProfile);

        // Another profile first starts an activity that consent answers, and the service then
        // comes up on "work"; waitFor polls for that because connecting runs off the main thread.
        final OpenVPNClient other = host.launch(new Intent().putExtra(extra, "work")).get();
        host.waitFor(() -> shadowOf(other).peekNextStartedActivity() != null);
        consent(other);
        host.waitFor(() -> host.service.connected && host.service.currentProfile.name.equals("work"));
    }
}
