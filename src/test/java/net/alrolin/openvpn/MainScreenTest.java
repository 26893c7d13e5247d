/*
 * End-to-end checks of the main screen, built on the helpers of AppTestBase. Each test imports
 * profiles as files, drives buttons, context menus and dialogs, and then reads back the status
 * line, spinners and stored settings. Connections go to the per-test loopback listener, so a test
 * can accept the peer socket to see what the tunnel sent, such as a username or a proxy CONNECT
 * line. Tests that wait on the status string depend on the service reporting connected before the
 * assertions that follow.
 */
package net.alrolin.openvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.EditText;

import app.vpn.config.ProfileStore;

import com.google.android.material.navigation.NavigationView;

import com.misaki.readyvpn.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;

public class MainScreenTest extends AppTestBase {
    @Test
    public void startShowsTheEmptyScreen() {
        assertEquals(str(R.string.no_profiles_loaded), status());
        assertTrue(shown(R.id.layout_welcome));
        assertFalse(shown(R.id.profile_group));
        assertEquals("Config 1.0", text(R.id.version_config));
        assertEquals("Version 1.2", text(R.id.version_bottom));
        // the banner's load failed, so it stays hidden
        assertFalse(shown(R.id.adView));
    }

    @Test
    public void importShowsTheProfileAndIgnoresOtherFiles() throws Exception {
        // A .txt file is not imported even when it holds a valid profile, so the profile group
        // stays hidden.
        host.importFile(client, file("home.txt", remote()));
        assertFalse(shown(R.id.profile_group));
        // The upper-case .OVPN extension is still accepted, and the profile takes the file name
        // without the extension, with its case kept.
        host.importFile(client, file("Home.OVPN", remote()));
        assertEquals(Arrays.asList("Home"), items(client.profileSpinner));
        assertEquals(str(R.string.profile_imported), status());
        assertTrue(shown(R.id.connect));
        assertFalse(shown(R.id.layout_welcome));
    }

    @Test
    public void connectsShowsStatsAndDisconnects() throws Exception {
        importProfile("home", remote());
        clickConnect();
        waitForStatus(R.string.connected);
        assertTrue(ShadowToast.showedToast(str(R.string.connect_success)));
        assertTrue(shown(R.id.disconnect));
        assertFalse(shown(R.id.connect));
        try (Socket peer = server.accept()) {
            // The peer sends 1500 zero bytes, and waiting until the transport counts exactly 1500
            // in fixes the byte count in the stats text.
            peer.getOutputStream().write(new byte[1500]);
            host.waitFor(() -> host.service.client.transport_stats().getBytesIn() == 1500);
            // Three seconds of looper time let the stats line refresh; 1500 / 1024 gives the 1.46
            // KB, and the pattern allows a duration of 1 to 3 seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertTrue(text(R.id.detail_status), text(R.id.detail_status)
                    .matches("Duration 0:00:0[1-3], in 1.46 KB, out 6 B"));
            disconnect();
        }
        assertEquals(str(R.string.disconnected), status());
        assertTrue(shown(R.id.connect));
        assertFalse(shown(R.id.bytes_group));
    }

    @Test
    public void aClosedPortEndsInAnErrorAndTheForm() throws Exception {
        importProfile("home", remote());
        // With the listener closed the port refuses the connection, and the status shows
        // conn_error followed by the exception text.
        server.close();
        clickConnect();
        host.waitFor(() -> !client.isVpnActive());
        assertEquals(str(R.string.conn_error) + ": java.net.ConnectException: Connection refused", status());
        assertTrue(shown(R.id.connect));
    }

    @Test
    public void credentialsAreSentSavedAndForgotten() throws Exception {
        // auth-user-pass brings up the username and password fields, and the quoted
        // static-challenge text fills challengeText.
        importProfile("work", remote() + "auth-user-pass\nstatic-challenge \"Enter PIN\" 1\n");
        assertTrue(shown(R.id.username_group));
        assertTrue(shown(R.id.password_group));
        assertEquals("Enter PIN", client.challengeText.getText().toString());
        client.usernameInput.setText("alice");
        client.passwordInput.setText("secret");
        clickConnect();
        waitForStatus(R.string.connected);
        try (Socket peer = server.accept()) {
            // The first line the tunnel writes to the peer carries the username.
            assertEquals("alice", readLine(peer));
            disconnect();
        }
        assertEquals("alice", client.usernameInput.getText().toString());
        assertEquals("secret", client.passwordInput.getText().toString());
        // Forgetting credentials empties the password field.
        chooseContext(client.profileSpinner, R.string.profile_context_forget_creds);
        assertEquals("", client.passwordInput.getText().toString());

        client.getProfileList().getProfileByName("work").lockedUsername = "carol";
        // After lockedUsername is set on the stored profile, updateUi redraws the form and the
        // field shows carol instead of the typed alice.
        client.updateUi(false, 1 << 16, null);
        assertEquals("carol", client.usernameInput.getText().toString());
    }

    @Test
    public void autostartConnectsTheNamedProfileOrSaysItIsMissing() throws Exception {
        importProfile("home", remote());
        final String extra = "net.alrolin.openvpn.AUTOSTART_PROFILE_NAME";
        // An unknown name opens a dialog titled profile_not_found, with the requested name as its
        // message.
        host.launch(new Intent().putExtra(extra, "nowhere"));
        assertEquals(str(R.string.profile_not_found), title());
        assertEquals("nowhere", message());

        // A known name connects at launch once consent is answered.
        client = host.launch(new Intent().putExtra(extra, "home")).get();
        consent(client);
        waitForStatus(R.string.connected);
        // autostart_finish_on_connect: the screen closes once connected
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(client.isFinishing());
    }

    @Test
    public void profileMenuRenamesAndDeletes() throws Exception {
        importProfile("home", remote());
        // With a single profile there is nothing to change to, so this menu item is disabled.
        assertFalse(contextItem(client.profileSpinner, R.string.profile_context_menu_change_profile).isEnabled());
        importProfile("work", remote());
        // Rename acts on the selected profile, here work, since it was imported last.
        chooseContext(client.profileSpinner, R.string.profile_context_menu_rename);
        ((EditText) dialog().findViewById(R.id.rename_profile_name)).setText("office");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("home", "office"), items(client.profileSpinner));
        assertEquals("office", client.profileSpinner.getSelectedItem());

        // Delete acts on the selected profile, now office, which leaves only home.
        chooseContext(client.profileSpinner, R.string.profile_context_menu_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("home"), items(client.profileSpinner));
    }

    @Test
    public void proxiesAreAddedUsedForgottenAndDeleted() throws Exception {
        // The test never serves this remote host; the connection goes through the proxy added
        // below, which is the test listener.
        importProfile("home", "client\nremote vpn.example 1194\n");
        // The proxy row stays hidden until a proxy exists.
        assertFalse(shown(R.id.proxy_group));
        // the toolbar's navigation button opens the drawer
        final ViewGroup toolbar = client.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        }
        settleDrawer();
        assertTrue(shown(R.id.nav_view));
        ((NavigationView) client.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_add_proxy, 0);
        settleDrawer();
        assertFalse(shown(R.id.nav_view));
        // The add-proxy screen is built from the intent that the drawer item started.
        final Activity screen = Robolectric.buildActivity(OpenVPNAddProxy.class,
                shadowOf(client).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.proxy_name)).setText("office");
        ((EditText) screen.findViewById(R.id.proxy_host)).setText("127.0.0.1");
        ((EditText) screen.findViewById(R.id.proxy_port)).setText(String.valueOf(server.getLocalPort()));
        ((EditText) screen.findViewById(R.id.proxy_username)).setText("bob");
        ((EditText) screen.findViewById(R.id.proxy_password)).setText("pw");
        screen.findViewById(R.id.proxy_save).performClick();
        host.pump();
        // The new proxy is listed before None and selected, and the store reports it as current.
        assertEquals(Arrays.asList("office", "None"), items(client.proxySpinner));
        assertEquals("office", client.proxySpinner.getSelectedItem());
        assertEquals("office", new ProfileStore(client).getCurrentName(false));

        clickConnect();
        waitForStatus(R.string.connected);
        try (Socket peer = server.accept()) {
            // Through the proxy, the first line the listener receives is an HTTP/1.0 CONNECT to
            // the profile's remote host and port.
            assertEquals("CONNECT vpn.example:1194 HTTP/1.0", readLine(peer));
            disconnect();
        }

        chooseContext(client.proxySpinner, R.string.proxy_context_forget_creds);
        assertEquals("", new ProfileStore(client).getProxy("office").password);
        chooseContext(client.proxySpinner, R.string.proxy_context_edit);
        // Edit starts the proxy screen with the proxy's name passed as an extra.
        assertEquals("office", shadowOf(client).getNextStartedActivity()
                .getStringExtra("net.alrolin.openvpn.PROXY_NAME"));
        chooseContext(client.proxySpinner, R.string.proxy_context_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(shown(R.id.proxy_group));
        assertNull(new ProfileStore(client).getProxy("office"));
    }

    @Test
    public void anEncodedProfileWithSeveralServersOffersAndSavesTheChoice() throws Exception {
        final int port = server.getLocalPort();
        final String text = remote() + "remote 127.0.0.2 " + port + "\n";
        // The profile is imported Base64-encoded, and both remote lines appear as servers in file
        // order.
        importProfile("multi", Base64.encodeToString(text.getBytes(), Base64.DEFAULT));
        assertEquals(Arrays.asList("127.0.0.1", "127.0.0.2"), items(client.serverSpinner));
        client.serverSpinner.setSelection(1);
        host.pump();
        // Selecting the second server saves it under the profile's server key.
        assertEquals("127.0.0.2", client.prefs.getProfileString("multi", "server"));
        try (ServerSocket second = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.2"))) {
            clickConnect();
            waitForStatus(R.string.connected);
            second.setSoTimeout(5000);
            second.accept().close();
        }
    }

    @Test
    public void doneInTheLastFieldConnects() throws Exception {
        importProfile("work", remote() + "auth-user-pass\n");
        // Done in the username field starts nothing, while Done in the last field starts the
        // connect and its consent request.
        client.usernameInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertNull(shadowOf(client).getNextStartedActivity());
        client.passwordInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        consent(client);
        waitForStatus(R.string.connected);
    }
}
