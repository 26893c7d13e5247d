/*
 * Bound and started service that holds the profile list and proxy store, acts on start-command
 * actions (connect, disconnect, import, delete, rename, refresh) and runs the tunnel core. Each
 * action changes state and then posts an EventMsg to the main looper; deliver stamps it with the
 * attached client, keeps it as lastProfileEvent or lastEvent and passes it on. Core callbacks come
 * in on the core thread and are re-posted to the looper before any field changes. The client binds
 * without an action to get the LocalBinder, while the system's VpnService bind carries one.
 */
package net.alrolin.openvpn;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import app.vpn.config.ConfigHelper;
import app.vpn.config.ProfileStore;

import com.misaki.readyvpn.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Keeps the profiles (the .ovpn files in getFilesDir()) and the proxy list, runs the tunnel core on
 * a thread of its own and reports each step as an EventMsg to the attached client on the main
 * looper. All state changes happen on the main looper, in step with the events.
 */
public class OpenVPNService extends VpnService {

    /**
     * One event as the client receives it; flag value 8 marks a profile event, and priority
     * decides whether a status event is kept as lastEvent.
     */
    public static class EventMsg {
        // Bit 8 makes the client rebuild its form (profile events).
        public int flags;
        public int resId;
        public String name;
        public String info = "";
        /**
         * The client attached when the event was delivered, or null.
         */
        public ConfigHelper sender;
        /**
         * Profile name carried by import and rename events; null for the others.
         */
        public String profileOverride;
        // 1 or more replaces the client's status line.
        public int priority;
        /**
         * 0 to 100; set to 30 for CONNECTING and 100 for CONNECTED.
         */
        public int progress;
        /**
         * The core's info text from the CONNECTED event.
         */
        public String connInfo;
        // elapsedRealtime after which the event is stale; 0 never.
        public long expiry;

        public boolean isExpired() {
            // Example: an event made at 5000 ms with the 60000 ms lifetime is expired from 65000
            // ms on.
            return expiry != 0 && SystemClock.elapsedRealtime() >= expiry;
        }
    }

    public static class ProfileList extends ArrayList<Profile> {
        /**
         * Returns the first profile with this name, or null; a null name finds nothing.
         */
        public Profile getProfileByName(String name) {
            for (Profile profile : this) {
                if (profile.name.equals(name))
                    return profile;
            }
            return null;
        }
    }

    public static class Profile {
        public String name;
        public final ServerList serverList = new ServerList();
        /**
         * True when the config does not ask for a username and password.
         */
        public boolean autologin;
        public Challenge staticChallenge;
        /**
         * True when the config has no client certificate.
         */
        public boolean externalPki;
        public String externalPkiAlias;
        public String lockedUsername = "";
        public DynamicChallenge dynamicChallenge;
        /**
         * The .ovpn file the profile was read from; delete and rename act on it.
         */
        File file;

        public boolean hasDynamicChallenge() {
            return dynamicChallenge != null;
        }

        public void purgeExpiredChallenge() {
            // Clears the challenge once elapsedRealtime reaches its expireTime.
            if (dynamicChallenge != null && SystemClock.elapsedRealtime() >= dynamicChallenge.expireTime)
                dynamicChallenge = null;
        }
    }

    public static class ServerList {
        /**
         * Filled only when the config names more than one remote.
         */
        public final ArrayList<ServerEntry> servers = new ArrayList<>();
    }

    public static class ServerEntry {
        public final String server;
        public final String friendlyName;

        public ServerEntry(String server, String friendlyName) {
            this.server = server;
            this.friendlyName = friendlyName;
        }
    }

    public static class Challenge {
        public final String text;
        public final boolean responseRequired;
        public final boolean echo;

        public Challenge(String text, boolean responseRequired, boolean echo) {
            this.text = text;
            this.responseRequired = responseRequired;
            this.echo = echo;
        }
    }

    public static class DynamicChallenge {
        public Challenge challenge;
        // elapsedRealtime at which the challenge expires
        public long expireTime;
    }

    public static class ConnectionStats {
        public int duration;
        public long bytesIn;
        public long bytesOut;
    }

    /**
     * Returned to clients that bind without an action, giving direct access to this instance.
     */
    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    /**
     * Latest non-profile event with priority 1 or more.
     */
    public EventMsg lastEvent;
    /**
     * Latest profile event; it expires a minute after it was made.
     */
    public EventMsg lastProfileEvent;
    /**
     * Core of the current or last connection; null before the first connect.
     */
    public ClientAPI_OpenVPNClient client;
    /**
     * Set on CONNECTED; cleared at each connect and on any later disconnect-type event.
     */
    public boolean connected;
    /**
     * elapsedRealtime of the last CONNECTED event.
     */
    public long connectTime;
    /**
     * Replaced by refresh(true), so proxies saved through other store instances are re-read.
     */
    public ProfileStore proxyStore;
    public ProfileList profileList = new ProfileList();
    public Profile currentProfile;
    // True from the core thread's start until its end is reported.
    public boolean active;

    /**
     * Every state change and delivery runs through this main-looper handler, so the fields are
     * only touched from one thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LocalBinder binder = new LocalBinder();
    /**
     * The only client receiving events; attaching another replaces it.
     */
    private ConfigHelper attached;
    // An error was reported during the current connection.
    private boolean failed;

    @Override
    public void onCreate() {
        super.onCreate();
        proxyStore = new ProfileStore(this);
        loadProfiles();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The system binds with the VpnService action; the client binds with none.
        if (intent.getAction() != null)
            return super.onBind(intent);
        return binder;
    }

    @Override
    public void onDestroy() {
        // Stops the tunnel core if one was ever started; the notification with id 1 is removed
        // either way.
        if (client != null)
            client.stop();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1);
        super.onDestroy();
    }

    public void attachClient(ConfigHelper c) {
        attached = c;
    }

    public void detachClient(ConfigHelper c) {
        // Only the attached client can detach itself, so a stale client detaching late leaves a
        // newer one in place.
        if (attached == c)
            attached = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent.getAction();
        if ("net.alrolin.openvpn.CONNECT".equals(action)) {
            connect(intent);
        } else if ("net.alrolin.openvpn.DISCONNECT".equals(action)) {
            if (client != null)
                client.stop();
        } else if ("net.alrolin.openvpn.ACTION_IMPORT_PROFILE_VIA_PATH".equals(action)) {
            final String name = intent.getStringExtra(".FILENAME");
            // The name is URL-encoded with ".ovpn" appended; for example "my vpn" is written as
            // "my+vpn.ovpn" in getFilesDir().
            try (FileOutputStream out = new FileOutputStream(profileFile(name))) {
                out.write(intent.getStringExtra(".CONTENT").getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                Log.e("OpenVPNService", "import", e);
            }
            // Reloaded even when writing failed, then a profile event carrying the imported name
            // follows.
            loadProfiles();
            post(newEvent("PROFILE_IMPORTED", R.string.profile_imported, 8, 1, name));
        } else if ("net.alrolin.openvpn.ACTION_IMPORT_UPDATE".equals(action)) {
            loadProfiles();
            post(newEvent("PROFILES_UPDATED", 0, 8, 0, null));
        } else if ("net.alrolin.openvpn.ACTION_DELETE_PROFILE".equals(action)) {
            final Profile profile = profileList.getProfileByName(intent.getStringExtra(".FILENAME"));
            // An unknown name deletes nothing but still causes the reload and the event.
            if (profile != null)
                profile.file.delete();
            loadProfiles();
            post(newEvent("PROFILE_DELETED", 0, 8, 0, null));
        } else if ("net.alrolin.openvpn.ACTION_RENAME_PROFILE".equals(action)) {
            final Profile profile = profileList.getProfileByName(intent.getStringExtra(".FILENAME"));
            final String newName = intent.getStringExtra(".NEW_NAME");
            try {
                // An unknown old name renames nothing; the event still carries the new name.
                if (profile != null)
                    profile.file.renameTo(profileFile(newName));
            } catch (IOException e) {
                Log.e("OpenVPNService", "rename", e);
            }
            loadProfiles();
            post(newEvent("PROFILE_RENAMED", 0, 8, 0, newName));
        } else if ("net.alrolin.openvpn.ACTION_REFRESH".equals(action)) {
            refresh(true);
        }
        // If the system kills the service, it is not restarted until a new command arrives.
        return START_NOT_STICKY;
    }

    /**
     * Reports a profile event so the client rebuilds its form; reload first re-reads the profiles
     * and the proxy list from storage.
     */
    public void refresh(boolean reload) {
        if (reload) {
            loadProfiles();
            // A new store re-reads the "proxies" preferences, picking up saves made elsewhere.
            proxyStore = new ProfileStore(this);
        }
        post(newEvent("PROFILES_REFRESHED", 0, 8, 0, null));
    }

    private void connect(Intent intent) {
        // One tunnel at a time: a CONNECT while the core thread runs is ignored.
        if (active)
            return;
        // Looked up by name in the list loaded last.
        final Profile profile = profileList.getProfileByName(intent.getStringExtra("net.alrolin.openvpn.PROFILE"));
        if (profile == null) {
            // Reported in the status line as an error; no core thread is started.
            final EventMsg ev = newEvent("ERROR", R.string.conn_error, 0, 1, null);
            ev.info = "profile not found";
            post(ev);
            return;
        }
        final ClientAPI_OpenVPNClient core = new ClientAPI_OpenVPNClient() {
            @Override
            public void event(final String name, final String info) {
                // Called on the core thread; moving to the handler keeps every state change on the
                // main looper.
                handler.post(() -> onCoreEvent(name, info));
            }
        };
        final String content = intent.getStringExtra("net.alrolin.openvpn.CONTENT");
        // The intent's extra config text is appended after the file's text, separated by a line
        // break.
        core.content = readText(profile.file) + "\n" + (content != null ? content : "");
        core.server = intent.getStringExtra("net.alrolin.openvpn.SERVER");
        core.username = intent.getStringExtra("net.alrolin.openvpn.USERNAME");
        final String timeout = intent.getStringExtra("net.alrolin.openvpn.CONN_TIMEOUT");
        // Absent means 0; text that is not a number makes Integer.parseInt throw
        // NumberFormatException.
        core.timeoutSeconds = timeout != null ? Integer.parseInt(timeout) : 0;
        final String proxyName = intent.getStringExtra("net.alrolin.openvpn.PROXY_NAME");
        // Proxy settings come from the named saved proxy; the explicit username and password
        // extras then override them.
        final ProfileStore.Item proxy = proxyName != null ? proxyStore.getProxy(proxyName) : null;
        if (proxy != null) {
            core.proxyHost = proxy.host;
            core.proxyPort = proxy.port;
            core.proxyUsername = proxy.username;
            core.proxyPassword = proxy.password;
        }
        if (intent.getStringExtra("net.alrolin.openvpn.PROXY_USERNAME") != null)
            core.proxyUsername = intent.getStringExtra("net.alrolin.openvpn.PROXY_USERNAME");
        if (intent.getStringExtra("net.alrolin.openvpn.PROXY_PASSWORD") != null)
            core.proxyPassword = intent.getStringExtra("net.alrolin.openvpn.PROXY_PASSWORD");

        // Stored before the thread starts, so a DISCONNECT can stop this core at once.
        client = core;
        currentProfile = profile;
        connected = false;
        failed = false;
        // Set on the main looper before the thread exists, so a second CONNECT in the meantime is
        // ignored.
        active = true;
        post(newEvent("CORE_THREAD_ACTIVE", R.string.core_thread_active, 0, 0, null));
        new Thread(() -> {
            try {
                // Blocks for the whole life of the connection.
                core.connect();
            } finally {
                // The finally block reports the end even when connect throws; active is cleared on
                // the looper just before the event goes out.
                handler.post(() -> {
                    active = false;
                    // Delivered directly, since this already runs on the looper.
                    deliver(newEvent("CORE_THREAD_INACTIVE", R.string.core_thread_inactive, 0, 0, null));
                });
            }
        }, "OpenVPNClientThread").start();
    }

    private void onCoreEvent(String name, String info) {
        final EventMsg ev;
        if (name.equals("CONNECTING")) {
            ev = newEvent(name, R.string.connecting, 0, 1, null);
            ev.progress = 30;
        } else if (name.equals("CONNECTED")) {
            connected = true;
            // Start time that the connection's duration is measured from.
            connectTime = SystemClock.elapsedRealtime();
            ev = newEvent(name, R.string.connected, 0, 1, null);
            ev.progress = 100;
            ev.connInfo = info;
            // Uses currentProfile, which connect set.
            showNotification();
        } else if (name.equals("ERROR")) {
            // Stays true until the next connect.
            failed = true;
            ev = newEvent(name, R.string.conn_error, 0, 1, null);
        } else {
            // Any other core event name counts as a disconnect, and the ongoing notification goes.
            connected = false;
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1);
            // After an error the error stays in the status line.
            ev = newEvent(name, R.string.disconnected, 0, failed ? 0 : 1, null);
        }
        // The core's info text is set on every event, replacing the empty default.
        ev.info = info;
        deliver(ev);
    }

    private void showNotification() {
        final NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        final Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Android 8 and later need a channel; creating one with an existing id again is
            // allowed.
            nm.createNotificationChannel(new NotificationChannel("vpn", getString(R.string.app),
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, "vpn");
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(R.drawable.ic_logo)
                .setContentTitle(getString(R.string.connected))
                .setContentText(currentProfile.name)
                .setOngoing(true);
        if (attached != null)
            builder.setContentIntent(attached.createPendingIntent(0));
        // Id 1 is the id cancelled on disconnect and in onDestroy.
        nm.notify(1, builder.build());
    }

    private static EventMsg newEvent(String name, int resId, int flags, int priority, String profileOverride) {
        final EventMsg ev = new EventMsg();
        ev.name = name;
        ev.resId = resId;
        ev.flags = flags;
        ev.priority = priority;
        ev.profileOverride = profileOverride;
        // A profile event is replayed on a bind within a minute.
        if ((flags & 8) != 0)
            ev.expiry = SystemClock.elapsedRealtime() + 60000;
        return ev;
    }

    private void post(final EventMsg ev) {
        // Posting defers delivery to the looper, after the caller's state changes are done.
        handler.post(() -> deliver(ev));
    }

    /**
     * Runs on the main looper: keeps the event as the last of its kind and hands it to the client.
     */
    private void deliver(EventMsg ev) {
        // Stamped at delivery, so it names the client attached at that moment.
        ev.sender = attached;
        // Profile events come first: a flag-8 event is never stored as lastEvent, even with
        // priority 1.
        if ((ev.flags & 8) != 0)
            lastProfileEvent = ev;
        else if (ev.priority >= 1)
            lastEvent = ev;
        if (attached != null)
            attached.onStatusChanged(ev);
    }

    private void loadProfiles() {
        final ProfileList list = new ProfileList();
        // listFiles gives null when the directory cannot be listed, and the list is then empty.
        final File[] files = getFilesDir().listFiles();
        if (files != null) {
            // Sorted by file name, so profiles appear in encoded-name order.
            Arrays.sort(files);
            for (File file : files) {
                final String fileName = file.getName();
                if (!fileName.endsWith(".ovpn"))
                    continue;
                try {
                    // Example: "my+vpn.ovpn" decodes to "my vpn.ovpn", and dropping its last 5
                    // characters, ".ovpn", gives "my vpn".
                    final String name = URLDecoder.decode(fileName, "UTF-8");
                    list.add(evalProfile(name.substring(0, name.length() - 5), file));
                } catch (IOException e) {
                    Log.e("OpenVPNService", "load", e);
                }
            }
        }
        // Swapped in whole, so readers never see a half-built list.
        profileList = list;
    }

    private static Profile evalProfile(String name, File file) {
        final ClientAPI_OpenVPNClient.EvalConfig config = ClientAPI_OpenVPNClient.eval_config(readText(file));
        final Profile profile = new Profile();
        profile.name = name;
        profile.file = file;
        profile.autologin = !config.userPass;
        profile.externalPki = !config.clientCert;
        if (config.staticChallenge != null)
            profile.staticChallenge = new Challenge(config.staticChallenge, true, config.staticChallengeEcho);
        // The server spinner lists the remotes only when there is a choice.
        if (config.remotes.size() > 1) {
            for (String[] remote : config.remotes)
                profile.serverList.servers.add(new ServerEntry(remote[0], ""));
        }
        return profile;
    }

    private File profileFile(String name) throws IOException {
        return new File(getFilesDir(), URLEncoder.encode(name + ".ovpn", "UTF-8"));
    }

    private static String readText(File file) {
        // The whole file is read at once into a buffer sized from its length.
        final byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
        } catch (IOException e) {
            Log.e("OpenVPNService", "read", e);
            // A read error is logged and no config text comes back.
            return "";
        }
        return new String(data, StandardCharsets.UTF_8);
    }
}
