/*
 * Runs the config and app update paths against a local HTTP config server and the store update
 * classes. serve points ovpnapi at a free local port and starts ConfigServer over one .ovpn file.
 * stopServing then clears the property, stops the server and resets the static update fields after
 * each test, so the next test starts with no update offered.
 */
package net.alrolin.openvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.misaki.readyvpn.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;

import configserver.ConfigServer;

/**
 * Config updates from the config server stand-in, and app updates from the store stand-in.
 */
public class UpdateTest extends AppTestBase {
    private HttpServer configServer;

    private void serve(String version) throws Exception {
        // Port 0 makes the system pick a free port; the socket is closed again at once, so
        // ConfigServer can bind the same port a moment later.
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("ovpnapi.server", "http://localhost:" + free.getLocalPort());
        }
        // ConfigServer builds its archive from this folder when it starts, so fresh.ovpn must be
        // written before start.
        final File dir = new File(host.app.getCacheDir(), "configs");
        dir.mkdir();
        file("configs/fresh.ovpn", remote());
        configServer = ConfigServer.start(dir, version, "New servers\nFaster");
        // Clears the dialogs shown so far, so dialog() only sees ones raised after the server is
        // up.
        ShadowDialog.reset();
    }

    @After
    public void stopServing() {
        System.clearProperty("ovpnapi.server");
        if (configServer != null)
            configServer.stop(0);
        // These fields are static and outlive the test, so they go back to no update offered and
        // no install state.
        AppUpdateManager.availability = 1;
        AppUpdateManager.installStatus = 0;
    }

    @Test
    public void aNewerConfigIsOfferedAndInstalled() throws Exception {
        importProfile("old", remote());
        serve("2.0");
        // the check runs at start
        client = host.launch(new Intent()).get();
        host.waitFor(() -> dialog() != null);
        assertEquals("New config version 2.0", title());
        // The notes come back with a trailing newline that the server did not send.
        assertEquals("New servers\nFaster\n", message());
        press(DialogInterface.BUTTON_POSITIVE);
        host.waitFor(() -> text(R.id.version_config).equals("Config 2.0"));
        // The installed config replaces the imported "old" profile, leaving only "fresh".
        assertEquals(Arrays.asList("fresh"), items(client.profileSpinner));
        assertTrue(ShadowToast.showedToast(str(R.string.update_finished)));
    }

    @Test
    public void aFirstLineThatIsNotANumberGivesTheErrorToast() throws Exception {
        // A version that is not a number gives the error toast and no offer dialog.
        serve("two");
        host.click(client, R.id.nav_update);
        host.waitFor(() -> ShadowToast.showedToast(str(R.string.toast_error)));
        assertNull(dialog());
    }

    @Test
    public void theStoreUpdateFlowAndInstallPrompt() {
        AppUpdateManager.availability = 2;
        AppUpdateManager.installStatus = 11;
        // A null manager makes the factory build a new one, so completed starts false rather than
        // carrying over from an earlier test.
        AppUpdateManagerFactory.manager = null;
        client = host.launch(new Intent()).get();
        // ResumeListener: an update already downloaded raises the Install prompt
        assertEquals("New update app avalible", title());
        press(DialogInterface.BUTTON_POSITIVE);
        // The positive button completes the update, which the manager records in completed.
        assertTrue(client.appUpdateManager.completed);
        // ConfigLoadListener: the offered update's flow answers on request 123
        final ShadowActivity.IntentForResult flow = shadowOf(client).getNextStartedActivityForResult();
        assertEquals(123, flow.requestCode);
        // RESULT_OK is -1, which the toast reports as the result code.
        shadowOf(client).receiveResult(flow.intent, Activity.RESULT_OK, null);
        assertTrue(ShadowToast.showedToast("Update success! Result Code: -1"));
    }
}
