/*
 * Lets the tests and Start run the app under Robolectric, with a real OpenVPNService on the
 * system's side. The constructor builds and binds the service and registers PickedFiles, and
 * launch sets up the activity and then pumps. pump runs the main looper and forwards each started
 * service intent to the service until nothing is left; waitFor repeats pump until a condition
 * holds or ten seconds pass. importFile presses Import, grants the storage permission and answers
 * the picker with a content URI that PickedFiles serves from disk.
 */
package net.alrolin.openvpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric, shared by the start and the tests: the real OpenVPNService
 * is built and bound, every intent the app starts for it is handed to it, and a picked file is
 * served as the system's file picker would.
 */
public final class VpnHost {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * One service instance per host: every bind and every forwarded start command reaches this
     * same object, so tests can read its fields such as connected.
     */
    public final OpenVPNService service = Robolectric.buildService(OpenVPNService.class).create().get();

    public VpnHost() {
        // Any bindService for OpenVPNService gets this service's binder, so the activity talks to
        // the instance above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class),
                service.onBind(new Intent(app, OpenVPNService.class)));
        // Registered under AUTHORITY, so the content URIs built in importFile resolve to
        // PickedFiles.
        Robolectric.setupContentProvider(PickedFiles.class, PickedFiles.AUTHORITY);
    }

    public ActivityController<OpenVPNClient> launch(Intent intent) {
        // setup takes the activity through create, start and resume, so its views exist before the
        // first pump.
        final ActivityController<OpenVPNClient> controller = Robolectric.buildActivity(OpenVPNClient.class,
                intent.setClass(app, OpenVPNClient.class)).setup();
        pump();
        return controller;
    }

    /**
     * Runs the main looper and hands each started service intent to the service, until quiet.
     */
    public void pump() {
        // Repeats until the looper is still idle after a pass, because onStartCommand can post
        // more main-thread work for the next pass to run.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                // Intents without an action are taken off the queue but never reach the service.
                if (intent.getAction() != null)
                    service.onStartCommand(intent, 0, 1);
            }
        } while (!shadowOf(Looper.getMainLooper()).isIdle());
    }

    /**
     * Pumps until the condition holds, for work on the tunnel's or the network's threads.
     */
    public void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The limit is 10 seconds of wall time, checked before each 20 ms sleep.
        final long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("timed out");
            // Sleeping lets the tunnel and network threads make progress between pumps.
            Thread.sleep(20);
            pump();
        }
    }

    /**
     * Imports a file as a user does: the bottom navigation's Import, the permission, the picker.
     */
    public void importFile(Activity activity, File file) {
        // Granted up front, so the import goes straight to the picker without a permission prompt.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        click(activity, com.misaki.readyvpn.R.id.nav_import);
        final Intent picker = shadowOf(activity).getNextStartedActivity();
        // The returned URI carries the file's absolute path as its path, e.g. /tmp/home.ovpn,
        // which PickedFiles turns back into the file.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(new Uri.Builder().scheme("content").authority(PickedFiles.AUTHORITY)
                        .path(file.getAbsolutePath()).build()));
        pump();
    }

    public void click(Activity activity, int id) {
        // Pumps after the click, so work the click posted has run before the caller checks the
        // screen.
        activity.findViewById(id).performClick();
        pump();
    }

    /**
     * Serves picked files by path, with their display name.
     */
    public static final class PickedFiles extends ContentProvider {
        public static final String AUTHORITY = "picked.files";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            final MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name"});
            // Always one row holding the last path segment as the display name, e.g. "home.ovpn"
            // for /tmp/home.ovpn; the projection and selection are ignored.
            cursor.addRow(new Object[]{new File(uri.getPath()).getName()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the file read-only whatever mode is asked for; a missing file throws
            // FileNotFoundException.
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
