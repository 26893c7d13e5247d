/*
 * Shared setup for the screen tests. Before each test it builds a fresh VpnHost, opens a loopback
 * listener and launches the main screen. After each test it stops any VPN client the service holds
 * and closes the listener. Profiles built with remote() point at that listener, so a test can
 * accept the tunnel's socket and read what was sent. The helpers act on the current client field,
 * which a test may replace after relaunching, and most actions end with host.pump before the next
 * assertion.
 */
package net.alrolin.openvpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the main screen with the real service bound (VpnHost) and drives it as a user does. The
 * profiles name `server`, a listening port on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public VpnHost host;
    public OpenVPNClient client;
    public ServerSocket server;

    @Before
    public void launch() throws IOException {
        // Cleared before the host is built, since a static field otherwise keeps its value from
        // the previous test.
        AppUpdateManagerFactory.manager = null;
        host = new VpnHost();
        // Port 0 lets the system pick a free port, which the tests read back through getLocalPort;
        // the backlog is 5 and only the loopback address is bound.
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        client = host.launch(new Intent()).get();
    }

    @After
    public void stop() throws IOException {
        // The service's client is null when the test never connected, so it is stopped only when
        // present.
        if (host.service.client != null)
            host.service.client.stop();
        server.close();
    }

    public String remote() {
        return "client\nremote 127.0.0.1 " + server.getLocalPort() + "\n";
    }

    public File file(String name, String text) throws IOException {
        // Written into the app's cache directory, replacing any earlier file of the same name.
        final File file = new File(host.app.getCacheDir(), name);
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
        return file;
    }

    public void importProfile(String name, String text) throws IOException {
        host.importFile(client, file(name + ".ovpn", text));
    }

    /**
     * Connect, then the VPN consent screen answered with OK.
     */
    public void clickConnect() {
        host.click(client, com.misaki.readyvpn.R.id.connect);
        consent(client);
    }

    public void disconnect() throws InterruptedException {
        host.click(client, com.misaki.readyvpn.R.id.disconnect);
        host.waitFor(() -> !client.isVpnActive());
    }

    public void consent(Activity activity) {
        // The VPN consent request is the next activity the screen started, and answering it with
        // RESULT_OK plays the user's OK.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        host.pump();
    }

    public void waitForStatus(int id) throws InterruptedException {
        host.waitFor(() -> status().equals(str(id)));
    }

    public String readLine(Socket peer) throws IOException {
        // A new reader is made per call, and any bytes it buffered past the first line are lost
        // with it, so only the first line of a socket is read reliably.
        return new BufferedReader(new InputStreamReader(peer.getInputStream())).readLine();
    }

    public String str(int id) {
        return client.getString(id);
    }

    public String status() {
        return client.statusText.getText().toString();
    }

    public String text(int id) {
        return ((TextView) client.findViewById(id)).getText().toString();
    }

    public boolean shown(int id) {
        return client.findViewById(id).isShown();
    }

    public static List<Object> items(Spinner spinner) {
        final List<Object> items = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            items.add(spinner.getAdapter().getItem(i));
        return items;
    }

    public MenuItem contextItem(View view, int id) {
        // Builds the context menu the screen would fill for this view; findItem returns null when
        // no item has the given id.
        final ContextMenuBuilder menu = new ContextMenuBuilder(client);
        client.onCreateContextMenu(menu, view, null);
        return menu.findItem(id);
    }

    public void chooseContext(View view, int id) {
        client.onContextItemSelected(contextItem(view, id));
        host.pump();
    }

    public AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public String title() {
        return ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    public String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Runs the drawer's slide to its end, as drawn frames would.
     */
    public void settleDrawer() {
        // Fifty steps of 20 ms advance the main looper by one second in all, with computeScroll
        // after each step moving the slide on.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            client.drawerLayout.computeScroll();
        }
    }

    public void press(int button) {
        dialog().getButton(button).performClick();
        host.pump();
    }
}
