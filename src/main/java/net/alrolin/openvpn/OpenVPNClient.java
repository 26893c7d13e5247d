/*
 * Runs the main screen of a VPN client: it binds to OpenVPNService, turns each status event from
 * the service into visible form state, and turns the filled-in form back into a CONNECT intent for
 * the service. Service events arrive through onServiceBound and onStatusChanged and pass through
 * applyStatus; most visible changes are then made by updateUi, which rebuilds the profile, proxy,
 * server, credential and challenge rows. A connect starts from a button click or from autostart,
 * goes through prepareVpn for the system VPN consent, and ends in connect. Autostart waits until
 * the service is bound and the activity is started (stateFlags), then hands a profile name through
 * pendingProfile to updateUi, which launches the connection. The activity also writes default
 * settings and sets up the toolbar, drawer, in-app update and review managers, and banner and
 * interstitial ads.
 */
package net.alrolin.openvpn;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import app.vpn.config.BannerAdListener;
import app.vpn.config.BottomNavListener;
import app.vpn.config.ChallengeTimeoutTask;
import app.vpn.config.ConfigHelper;
import app.vpn.config.ConfigLoadListener;
import app.vpn.config.DelayedAdTask;
import app.vpn.config.ExitAppListener;
import app.vpn.config.ExitClickListener;
import app.vpn.config.FilePickerPermissionListener;
import app.vpn.config.OvpnImportResultListener;
import app.vpn.config.PasswordUtil;
import app.vpn.config.PrefsHelper;
import app.vpn.config.ProfileDeleteListener;
import app.vpn.config.ProfileRemoveListener;
import app.vpn.config.ProfileRenameListener;
import app.vpn.config.ProfileStore;
import app.vpn.config.RefreshTask;
import app.vpn.config.ResumeListener;
import app.vpn.config.SpinnerHelper;
import app.vpn.config.UpdateInstallListener;
import app.vpn.config.VpnFinishTask;
import app.vpn.config.VpnPrepareResultListener;
import app.vpn.config.WarningListener;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.misaki.readyvpn.R;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

/**
 * The activity is its own listener for drawer items, connect and disconnect clicks, spinner
 * selections and keyboard editor actions, so each of those callbacks below receives events from
 * several views and tells them apart by view or item id.
 */
public class OpenVPNClient extends ConfigHelper implements NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener, AdapterView.OnItemSelectedListener, TextView.OnEditorActionListener {

    /**
     * Main-thread handler for the stats refresh: scheduleRefresh posts refreshRunnable on it with
     * a 1000 ms delay, and cancelRefresh removes those posts.
     */
    public final Handler uiHandler = new Handler();
    /**
     * Separate handler for the challenge expiry task, so cancelChallengeTimeout removes only that
     * task and never touches the stats refresh.
     */
    public final Handler timerHandler = new Handler();

    /**
     * Activity launcher whose result goes to OvpnImportResultListener; it is registered as a field
     * initializer because result launchers must be registered before the activity is started.
     */
    public final ActivityResultLauncher<Intent> vpnServiceLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new OvpnImportResultListener(this));
    /**
     * Connection progress; updateProgress shows it only for values from 1 to 98 and hides it
     * otherwise.
     */
    public CircularProgressBar progressBar;
    public TextView statusText;

    /**
     * Permission request launcher whose grant or denial is handled by
     * FilePickerPermissionListener.
     */
    public final ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            new FilePickerPermissionListener(this));
    /**
     * Single background thread that runs DelayedAdTask two seconds after a connected event;
     * onDestroy shuts it down.
     */
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Starts at 1 and is set to 4 while the warning dialog from a warn_msg event is open; during
     * that time applyStatus copies autostartState here instead of finishing the activity on
     * connect.
     */
    public int dialogState = 1;
    /**
     * Stats refresh that scheduleRefresh posts on uiHandler while the VPN is connected.
     */
    public final Runnable refreshRunnable = new RefreshTask(this);
    /**
     * Line showing duration and bytes in and out, built by updateStats and emptied when a connect
     * starts.
     */
    public TextView detailStatus;
    public View bytesGroup;

    /**
     * Autostart phase: 1 means none, 2 means updateUi has just called prepareVpn for an autostart
     * profile, and 3 means onStart ran again while in phase 2. Any value other than 1 lets a
     * connected event finish the activity when autostart_finish_on_connect is on; a manual click
     * sets it back to 1.
     */
    public int autostartState = 1;

    /**
     * Preference helper that also builds per-profile keys through profileKey and getProfileString.
     */
    public PrefsHelper prefs;

    // Connected state the UI was last built for
    public boolean wasConnected = false;
    /**
     * Welcome view, visible only while no profiles exist; updateUi switches it together with the
     * NO_FILE flag.
     */
    public View welcomeLayout;
    public SharedPreferences defaultPrefs;
    /**
     * Editor over defaultPrefs, kept for the NO_FILE commits done in updateUi.
     */
    public SharedPreferences.Editor prefsEditor;

    /**
     * Bit 1 is set in onServiceBound and bit 2 in onStart; handleAutostart acts only when both are
     * present (value 3), whichever of the two events comes last.
     */
    public int stateFlags = 0;
    public AppUpdateManager appUpdateManager;
    public ReviewManager reviewManager;
    /**
     * The six numbered interstitials are created and loaded in onCreate, and loadAd gives each one
     * a listener that reloads it after it is closed.
     */
    public InterstitialAd interstitialAdFirst;
    public InterstitialAd interstitialAdSecond;
    public InterstitialAd interstitialAdThird;
    public InterstitialAd interstitialAdFourth;
    public InterstitialAd interstitialAdFifth;
    public InterstitialAd interstitialAdSixth;
    /**
     * The VIP interstitial is loaded once in onCreate; vip_accout gives it its own close listener
     * that reloads it.
     */
    public InterstitialAd vipInterstitialAd;
    /**
     * When true, onDestroy also stops the VPN after unbinding from the service.
     */
    public boolean disconnectOnDestroy = false;
    /**
     * Profile name waiting to be connected: handleAutostart sets it, and the next updateUi that
     * runs while disconnected takes it and clears it.
     */
    public String pendingProfile;
    // Remote config version read by UpdateChecker
    public double configVersion;

    public TextView challengeText;
    public Button connectButton;
    public View crGroup;
    public Button disconnectButton;
    public NestedScrollView scrollView;
    public EditText passwordInput;
    public View passwordGroup;
    public View profileGroup;
    public Spinner profileSpinner;
    public View proxyGroup;
    public Spinner proxySpinner;
    /**
     * Encrypts and decrypts the saved per-profile passwords kept in the default shared
     * preferences.
     */
    public PasswordUtil passwordUtil;
    public EditText responseInput;
    public View serverGroup;
    public Spinner serverSpinner;
    /**
     * Parallel to inputFields: entry i here is the row that holds field i there, in the order
     * challenge, password, username, and onEditorAction relies on that pairing.
     */
    public View[] inputGroups;
    public TextView[] inputFields;
    public EditText usernameInput;
    public View usernameGroup;
    public DrawerLayout drawerLayout;
    /**
     * Future of the delayed ad task scheduled on a connected event; a disconnected event cancels
     * it while it is still pending.
     */
    public Future<?> refreshTask;
    public TextView versionText;
    /**
     * Install-state listener of the update manager, registered in onCreate and unregistered in
     * onDestroy.
     */
    public final UpdateInstallListener installStateListener = new UpdateInstallListener(this);
    // Dialog style of each theme picker row, in the rows' order
    public final int[] themeDialogIds = {R.style.AppTheme_Dialog, R.style.AppTheme_Dialog_Blue,
            R.style.AppTheme_Dialog_Green, R.style.AppTheme_Dialog_Red};

    /**
     * Runs when the service connection is up: it sets the bound bit, gives autostart its chance,
     * then replays the service's latest unexpired status event and profile event with noupdate and
     * paused set. That forces a full form rebuild but keeps the TAP and TUN error dialogs of older
     * events from showing again. A profile left in pendingProfile by handleAutostart is taken by
     * the updateUi these replays trigger, which is why the return value of handleAutostart is not
     * needed here.
     */
    @Override
    public void onServiceBound() {
        stateFlags |= 1;
        handleAutostart(isVpnActive());
        OpenVPNService.EventMsg status;
        boolean connected = isVpnActive();
        // Only an event that has not expired is replayed; an expired or missing one is treated as
        // no event.
        if (boundService != null
                && boundService.lastEvent != null
                && !boundService.lastEvent.isExpired())
            status = boundService.lastEvent;
        else status = null;
        // With nothing to replay, no profiles means a plain forced rebuild with the status line
        // hidden and the progress bar cleared; with profiles, a DISCONNECTED event is built so the
        // status line and the form show the disconnected state.
        if (status == null) {
            OpenVPNService.ProfileList profs = getProfileList();
            if ((profs != null ? profs.size() : 0) <= 0) {
                statusText.setVisibility(View.GONE);
                updateUi(connected, 1 << 16, null);
                updateProgress(0);
            } else {
                status = new OpenVPNService.EventMsg();
                status.flags = 2;
                status.resId = R.string.disconnected;
                status.name = "DISCONNECTED";
                status.info = "";
                applyStatus(status, true, connected, true);
            }
        } else {
            applyStatus(status, true, connected, true);
        }
        // The profile event is applied after the status event, so a profileOverride it carries
        // decides the final choice of profile in the form.
        OpenVPNService.EventMsg callStatus;
        if (boundService != null && boundService.lastProfileEvent != null && !boundService.lastProfileEvent.isExpired())
            callStatus = boundService.lastProfileEvent;
        else callStatus = null;
        if (callStatus != null)
            applyStatus(callStatus, true, connected, true);
    }

    /**
     * Returns true only when an autostart profile was requested, the VPN is down and the profile
     * exists, leaving its name in pendingProfile. Example: intent asks for "work" while
     * disconnected and "work" exists, so pendingProfile is "work" and the result is true.
     * Connected to "home" instead: pendingProfile is "work", the VPN is stopped, and the result is
     * false; the rebuild after the disconnect takes "work". Already connected to "work": nothing
     * changes.
     */
    public final boolean handleAutostart(boolean connected) {
        // Acts only after both onServiceBound and onStart have run, in either order.
        if ((stateFlags & 3) == 3) {
            final Intent intent = getIntent();

            // has client been asked to autostart profile?
            final String profileName = intent.getStringExtra("net.alrolin.openvpn.AUTOSTART_PROFILE_NAME");
            if (profileName != null) {
                // Cleared first, so a missing profile or an already-connected matching profile
                // leaves no older request behind.
                pendingProfile = null;
                // The extra is removed so the same intent starts an autostart only once, even when
                // onStart or onServiceBound call this again.
                intent.removeExtra("net.alrolin.openvpn.AUTOSTART_PROFILE_NAME");
                if (!connected) {
                    final OpenVPNService.ProfileList profs = getProfileList();
                    if (profs != null && profs.getProfileByName(profileName) != null) {
                        // profile found
                        pendingProfile = profileName;
                        return true;
                    } else {
                        // profile not found
                        showOkDialog(getResString(R.string.profile_not_found), profileName, null);
                    }
                } else {
                    // Connected to another profile: stopping the VPN leads to a disconnected
                    // rebuild, and only then does updateUi take the pending name.
                    final String profname = getCurrentProfile().name;
                    if (!profname.equals(profileName)) {
                        // need to disconnect active profile and connect to new profile
                        pendingProfile = profileName;
                        stopVpn(false);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Applies one service event to the screen. noupdate forces a full rebuild and paused
     * suppresses the TAP and TUN error dialogs. Bit 1<<17 is added when the event has a sender and
     * either carries bit 16 or came from another client; updateUi then does not save the chosen
     * profile. Example: an event with flags 8 from another client gives updateFlags 8 | 1<<17, and
     * updateUi gets 1<<16 | 8 | 1<<17 with the event's profile override.
     */
    public final void applyStatus(OpenVPNService.EventMsg status, boolean noupdate, boolean connected, boolean paused) {
        int updateFlags = status.flags;
        if (status.sender != null && ((updateFlags & 16) != 0 || status.sender != this))
            updateFlags |= 1 << 17;

        // A full rebuild happens when it is forced, when the event has bit 8, or when it names a
        // profile override; otherwise only the core-thread start and stop events change the
        // connected state given to updateUi, and other events leave the form as it is.
        if (noupdate || (updateFlags & 8) != 0 || status.profileOverride != null) {
            updateUi(connected, (1 << 16) | updateFlags, status.profileOverride);
        }
        else if (status.resId == R.string.core_thread_active) {
            updateUi(true, updateFlags, null);
        }
        else if (status.resId == R.string.core_thread_inactive) {
            updateUi(false, updateFlags, null);
        }
        if (status.resId == R.string.connected) {
            scrollView.fullScroll(View.FOCUS_UP);
            Toast.makeText(OpenVPNClient.this, R.string.connect_success, Toast.LENGTH_LONG).show();
            // The ad task runs two seconds later on the background scheduler; its future is kept
            // so a disconnected event can cancel it.
            refreshTask = scheduler.schedule(new DelayedAdTask(this), 2, TimeUnit.SECONDS);

        } else if (status.resId == R.string.disconnected) {
            // A task that has already run or was cancelled is left alone.
            if (refreshTask != null && !refreshTask.isCancelled()) {
                refreshTask.cancel(true);
            }
        } else if (status.resId == R.string.tap_not_supported) {
            // paused is true for events replayed on bind, so these errors appear only when they
            // arrive live.
            if (!paused)
                showOkDialog(getResString(R.string.tap_unsupported_title),
                        getResString(R.string.tap_unsupported_error), null);
        } else if (status.resId == R.string.tun_iface_create) {
            if (!paused)
                showOkDialog(getResString(R.string.tun_ko_title),
                        getResString(R.string.tun_ko_error), null);
        } else if (status.resId == R.string.warn_msg) {
            // Marks the warning dialog as open, so a connected event arriving meanwhile defers
            // finishing the activity; WarningListener handles the dismissal.
            dialogState = 4;
            showOkDialog(getResString(R.string.warning_title),
                    status.info, new WarningListener(this));
        }

        // Only events of priority 1 or more change the status line; for a non-connected event with
        // info, the line shows the resource text, a colon and the info.
        if (status.priority >= 1) {
            String msg;
            if (status.resId == R.string.connected) {
                setStatusText(status.resId);
                if (status.connInfo != null) {
                    prefs.getBoolean("expand_stats", false);
                }
            } else {
                if (status.info.length() > 0) {
                    msg = String.format("%s: %s", getResString(status.resId), status.info);
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(msg);
                } else
                    setStatusText(status.resId);
            }
        }
        // Progress and stats are updated for every event, whatever its priority.
        updateProgress(status.progress);
        updateStats();
        // After an autostart connect with autostart_finish_on_connect on, the activity is finished
        // 500 ms later by VpnFinishTask, unless the warning dialog is open, in which case the
        // current phase is copied into dialogState. With the setting off, the autostart phase just
        // returns to 1.
        if (status.resId == R.string.connected) {
            if (autostartState != 1) {
                if (prefs.getBoolean("autostart_finish_on_connect", false)) {
                    if (dialogState == 4)
                        dialogState = autostartState;
                    else {
                        new Handler().postDelayed(new VpnFinishTask(OpenVPNClient.this), 500);
                    }
                } else
                    autostartState = 1;
            }
        }
    }

    /**
     * Gathers the selected profile, proxy, server, credentials and connection settings into a
     * CONNECT intent for OpenVPNService and starts the service with it. Before that it saves a
     * non-empty username for the profile, stores the password in encrypted form, and empties the
     * username, password and response fields. Proxy credentials, key password and response are
     * sent as fixed values rather than taken from the form.
     */
    public final void connect() {
        final OpenVPNService.ProfileList itr = getProfileList();
        final OpenVPNService.Profile profs = itr != null ? itr.getProfileByName(getSelectedProfile()) : null;
        // A profile that uses external PKI but has no alias is sent the DISABLE_CLIENT_CERT alias;
        // every other case sends null.
        String epki_alias = profs != null && profs.externalPki && profs.externalPkiAlias == null
                ? "DISABLE_CLIENT_CERT" : null;

        String proxy_name = null;

        final String profile_name = getSelectedProfile();

        // The proxy name is sent only while the proxy row is visible; updateUi hides that row when
        // connected or when no proxies exist.
        if (proxyGroup.getVisibility() == View.VISIBLE) {
            final ProfileStore proxyStore = getProxyStore();
            if (proxyStore != null)
                proxy_name = proxyStore.getCurrentName(false);
        }

        String usern = null;
        if (usernameGroup.getVisibility() == View.VISIBLE) {
            usern = usernameInput.getText().toString();
            // An empty username is not written, so a name saved earlier for the profile is kept.
            if (usern.length() > 0) {
                SharedPreferences.Editor editor = prefs.sharedPrefs.edit();
                editor.putString(prefs.profileKey(profile_name, "username"), usern);
                editor.apply();
            }
        }

        String passw = null;
        if (passwordGroup.getVisibility() == View.VISIBLE) {
            passw = passwordInput.getText().toString();
            SharedPreferences.Editor editor = prefs.sharedPrefs.edit();
            // auth_password_save is set to false for the profile even though the password itself
            // is stored in encrypted form below.
            editor.putBoolean(prefs.profileKey(profile_name, "auth_password_save"), false);
            editor.apply();

            // store the encrypted password
            final SharedPreferences.Editor passwordEditor = passwordUtil.sharedPrefs.edit();
            final String passwordKey = passwordUtil.makeKey("auth", profile_name);
            // initKey prepares secretKey and keyStore; if either stays null, encryption is skipped
            // and nothing is written.
            passwordUtil.initKey();
            String encrypted = null;
            if (passw != null && passwordUtil.secretKey != null && passwordUtil.keyStore != null) {
                try {
                    final Cipher cipher = Cipher.getInstance(passwordUtil.transformation);
                    cipher.init(Cipher.ENCRYPT_MODE, passwordUtil.secretKey, passwordUtil.ivSpec);
                    // The UTF-8 bytes are encrypted with the helper's transformation and IV and
                    // stored as unwrapped Base64 under the profile's auth key, the same key
                    // updateUi decrypts from.
                    encrypted = Base64.encodeToString(cipher.doFinal(passw.getBytes(StandardCharsets.UTF_8)),
                            Base64.NO_WRAP);
                } catch (Exception e) {
                    // On any cipher failure the password store is reset and no new value is
                    // written; passw itself is still sent in the intent.
                    Log.e("PasswordUtil", "en", e);
                    passwordUtil.reset(true);
                    encrypted = null;
                }
            }
            if (encrypted != null) {
                passwordEditor.putString(passwordKey, encrypted);
                passwordEditor.apply();
            }
        }

        // clear all secure input fields
        usernameInput.setText("");
        passwordInput.setText("");
        responseInput.setText("");

        // onCreate writes defaults for all four of these keys when they are missing.
        final String protocol = prefs.getString("vpn_proto");
        final String ipv6 = prefs.getString("ipv6");
        final String conn_timeout = prefs.getString("conn_timeout");
        final String compression_mode = prefs.getString("compression_mode");

        detailStatus.setText("");

        prefs.getBoolean("expand_stats", false);

        // A second helper over the same context reads the header switches; each one defaults to
        // false except USE_HOST, which defaults to true.
        final PrefsHelper injector = new PrefsHelper(this);
        final boolean usePull = injector.getBoolean("PULL_KEY", false);
        final boolean useRedirect = injector.getBoolean("REDIRECT_KEY", false);
        final boolean useOnlineHost = injector.getBoolean("ONLINE_HOST_KEY", false);
        final boolean useForwardHost = injector.getBoolean("FORWARD_HOST_KEY", false);
        final boolean useForwardedFor = injector.getBoolean("FORWARDED_FOR_KEY", false);
        final boolean useKeepAlive = injector.getBoolean("KEEP_ALIVE_KEY", false);
        final boolean useDns = injector.getBoolean("USE_DNS", false);
        final boolean useDns2 = injector.getBoolean("USE_DNS2", false);
        final boolean useHost = injector.getBoolean("USE_HOST", true);
        final boolean useGet = injector.getBoolean("USE_GET", false);
        final boolean usePost = injector.getBoolean("USE_POST", false);
        final boolean usePut = injector.getBoolean("USE_PUT", false);
        final boolean useKeyStart = injector.getBoolean("USEKEY_START", false);
        final boolean useFont = injector.getBoolean("USE_FONT", false);
        final boolean useBack = injector.getBoolean("USE_BACK", false);
        final boolean useHead = injector.getBoolean("USE_HEAD", false);
        final boolean useTrace = injector.getBoolean("USE_TRACE", false);
        final boolean useOptions = injector.getBoolean("USE_OPTIONS", false);
        final boolean usePatch = injector.getBoolean("USE_PATCH", false);
        final boolean usePropatch = injector.getBoolean("USE_PROPATCH", false);
        final boolean useDelete = injector.getBoolean("USE_DELETE", false);

        // A one-character string holding a double quote, used to wrap the request lines below.
        final String quote = new String(new byte[]{0x22});
        final String urlHost = injector.getString("URL_HOST_KEY");
        // With USE_HOST off, the host slot becomes an empty quoted pair followed by a newline.
        final String emptyHost = quote + quote + "\n";
        final String upgradeInsecure2 = useFont ? "http-proxy-option EXT2 Upgrade-Insecure-Requests: 2\n" : "";
        final String upgradeInsecure1 = useBack ? "http-proxy-option EXT2 Upgrade-Insecure-Requests: 1\n" : "";
        final String googleDns = useDns ? "dhcp-option DNS 8.8.8.8\ndhcp-option DNS 8.8.4.4\n" : "";
        String customDnsOne = "";
        String customDnsTwo = "";
        // Both custom DNS lines are added together, taking their addresses from DNS_ONE and
        // DNS_TWO.
        if (useDns2) {
            customDnsOne = new StringBuilder("dhcp-option DNS ").append(injector.getString("DNS_ONE")).append("\n").toString();
            customDnsTwo = new StringBuilder("dhcp-option DNS ").append(injector.getString("DNS_TWO")).append("\n").toString();
        }
        final String pullLine = usePull ? "pull\n" : "";
        final String redirectLine = useRedirect ? "redirect-gateway def1\n" : "";
        final String onlineHostLine = useOnlineHost ? "http-proxy-option EXT2 X-Online-Host: " + urlHost + "\n" : "";
        final String forwardHostLine = useForwardHost ? "http-proxy-option EXT2 X-Forward-Host: " + urlHost + "\n" : "";
        final String forwardedForLine = useForwardedFor ? "http-proxy-option EXT2 X-Forwarded-For: " + urlHost + "\n" : "";
        final String keepAliveLine = useKeepAlive ? "http-proxy-option EXT2 Connection Keep-Alive\n" : "";
        // The host slot follows the leading "http-proxy-option EXT2 " text directly, so its value
        // completes that first line.
        final String hostLine = useHost ? "Host: " + urlHost + "\n" : emptyHost;
        final String getLine = useGet
                ? "http-proxy-option EXT2 " + quote + "GET http://" + urlHost + " HTTP/1.0" + quote + "\n" : "";
        final String postLine = usePost
                ? "http-proxy-option EXT2 " + quote + "POST http://" + urlHost + " HTTP/1.0" + quote + "\n" : "";
        final String putLine = usePut
                ? "http-proxy-option EXT2 " + quote + "PUT @" + urlHost + " HTTP/1.0" + quote + "\n" : "";
        final String headLine = useHead
                ? "http-proxy-option EXT2 " + quote + "HEAD @" + urlHost + " HTTP/1.0" + quote + "\n" : "";
        final String traceLine = useTrace
                ? "http-proxy-option EXT2 " + quote + "TRACE @" + urlHost + " HTTP/1.0" + quote + "\n" : "";
        final String optionsLine = useOptions
                ? "http-proxy-option EXT2 " + quote + "OPTIONS @" + urlHost + " HTTP/1.0" + quote + "\n" : "";
        final String patchLine = usePatch
                ? "http-proxy-option EXT2 " + quote + "PATCH @" + urlHost + " HTTP/1.0" + quote + "\n" : "";
        final String propatchLine = usePropatch
                ? "http-proxy-option EXT2 " + quote + "PROPATCH @" + urlHost + " HTTP/1.0" + quote + "\n" : "";
        final String deleteLine = useDelete
                ? "http-proxy-option EXT2 " + quote + "DELETE @" + urlHost + " HTTP/1.0" + quote + "\n" : "";

        // extra config content, only built when enabled
        String content = null;
        if (useKeyStart) {
            content = new StringBuilder("http-proxy-option EXT2 ")
                    .append(hostLine).append(getLine).append(postLine).append(putLine)
                    .append(headLine).append(traceLine).append(optionsLine).append(patchLine)
                    .append(propatchLine).append(deleteLine).append(onlineHostLine).append(forwardHostLine)
                    .append(forwardedForLine)
                    .append(keepAliveLine)
                    .append(upgradeInsecure2)
                    .append(upgradeInsecure1).append(googleDns).append(customDnsOne).append(customDnsTwo)
                    .append(pullLine).append(redirectLine).append("\n").toString();
        }

        // Extras not collected from the form are sent as literal values: proxy credentials, key
        // password and response are null, password caching is false, and the proxy credentials
        // dialog is allowed. The server is the server row's choice while that row shows.
        final Intent intent = new Intent(this, OpenVPNService.class)
                .setAction("net.alrolin.openvpn.CONNECT")
                .putExtra("net.alrolin.openvpn.PROFILE", profile_name)
                .putExtra("net.alrolin.openvpn.GUI_VERSION", "com.example.vpnclient 1.2-12")
                .putExtra("net.alrolin.openvpn.PROXY_NAME", proxy_name)
                .putExtra("net.alrolin.openvpn.PROXY_USERNAME", (String) null)
                .putExtra("net.alrolin.openvpn.CONTENT", content)
                .putExtra("net.alrolin.openvpn.PROXY_PASSWORD", (String) null)
                .putExtra("net.alrolin.openvpn.PROXY_ALLOW_CREDS_DIALOG", true)
                .putExtra("net.alrolin.openvpn.SERVER",
                        serverGroup.getVisibility() == View.VISIBLE ? SpinnerHelper.selectedName(serverSpinner) : null)
                .putExtra("net.alrolin.openvpn.PROTO", protocol)
                .putExtra("net.alrolin.openvpn.IPv6", ipv6)
                .putExtra("net.alrolin.openvpn.CONN_TIMEOUT", conn_timeout)
                .putExtra("net.alrolin.openvpn.USERNAME", usern)
                .putExtra("net.alrolin.openvpn.PASSWORD", passw)
                .putExtra("net.alrolin.openvpn.CACHE_PASSWORD", false)
                .putExtra("net.alrolin.openvpn.PK_PASSWORD", (String) null)
                .putExtra("net.alrolin.openvpn.RESPONSE", (String) null)
                .putExtra("net.alrolin.openvpn.EPKI_ALIAS", epki_alias)
                .putExtra("net.alrolin.openvpn.COMPRESSION_MODE", compression_mode);

        // A bound service, if there is one, gets this activity attached before the connect starts;
        // without one the intent is still sent.
        final OpenVPNService srv = boundService;
        if (srv != null)
            srv.attachClient(this);
        startService(intent);
    }

    /**
     * Never returns null: a single profile is chosen regardless of the spinner, several profiles
     * use the spinner's selection, and no profiles or no selection give "UNDEFINED_PROFILE".
     */
    public final String getSelectedProfile() {
        String profileName = null;
        final OpenVPNService.ProfileList itr = getProfileList();
        if (itr != null && itr.size() > 0) {
            if (itr.size() == 1)
                profileName = itr.get(0).name;
            else
                profileName = SpinnerHelper.selectedName(profileSpinner);
        }
        if (profileName == null)
            profileName = "UNDEFINED_PROFILE";
        return profileName;
    }

    /**
     * Builds the stats line only while the VPN is active. Duration is whole seconds since the
     * service's connect time, clamped at 0 and shown as h:mm:ss; byte counts come from the core's
     * transport stats and are shown through formatBytes. When the service is bound but not yet
     * connected, all three values are zero.
     */
    public void updateStats() {
        if (isVpnActive()) {
            final OpenVPNService srv = boundService;
            final OpenVPNService.ConnectionStats ts;
            if (srv != null) {
                ts = new OpenVPNService.ConnectionStats();
                final ClientAPI_TransportStats stats = srv.client.transport_stats();
                if (srv.connected) {
                    // The cast applies to the millisecond difference, and the integer division
                    // then turns it into seconds.
                    ts.duration = (int) (SystemClock.elapsedRealtime() - srv.connectTime) / 1000;
                    if (ts.duration < 0)
                        ts.duration = 0;
                    ts.bytesIn = stats.getBytesIn();
                    ts.bytesOut = stats.getBytesOut();
                    stats.getLastPacketReceived();
                } else {
                    ts.duration = 0;
                    ts.bytesIn = 0L;
                    ts.bytesOut = 0L;
                }
            } else {
                ts = null;
            }
            Locale locale = Locale.ENGLISH;
            String format = getResString(R.string.duration);
            Object[] objArr = new Object[3];
            int i = ts.duration;
            // Hours are not limited, minutes and seconds are two digits each; example: 3725 s
            // gives 3725/3600 = 1, (3725/60)%60 = 2, 3725%60 = 5, so "1:02:05".
            objArr[0] = String.format("%d:%02d:%02d", i / 3600, (i / 60) % 60, i % 60);
            objArr[1] = formatBytes(ts.bytesIn);
            objArr[2] = formatBytes(ts.bytesOut);
            detailStatus.setText(String.format(locale, format, objArr));
        }
    }

    /**
     * Result of the system VPN consent activity, handled by VpnPrepareResultListener.
     */
    public final ActivityResultLauncher<Intent> vpnPrepareLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new VpnPrepareResultListener(this));

    /**
     * Starts a connect after the system VPN consent: prepare returns an intent only when consent
     * is still needed, and then the launcher's listener continues once the user answers. A null
     * result means consent was given earlier, so connect runs at once. Any armed challenge timeout
     * is cancelled first.
     */
    public final void prepareVpn() {
        cancelChallengeTimeout();

        final Intent prepare = VpnService.prepare(this);
        if (prepare != null) {
            try {
                vpnPrepareLauncher.launch(prepare);
                return;
            } catch (ActivityNotFoundException e) {
                // Without an activity to ask for consent, only a dialog is shown and no connect
                // happens.
                showOkDialog(getResString(R.string.vpn_permission_dialog_missing_title),
                        getResString(R.string.vpn_permission_dialog_missing_text), null);
            }
        } else {
            Log.d("OpenVPNClient", "CLI: app is already authorized as VPN actor");
            connect();
        }
    }

    /**
     * Row holding the connect and disconnect buttons; updateUi hides it when no profiles exist.
     */
    public View buttonGroup;

    /**
     * Adapter for a color picker: each row of colors holds a color resource at index 0 and an item
     * id at index 1; getItem returns the color resource, getItemId the id, and each view shows one
     * icon tinted with its row's color.
     */
    public static class ColorAdapter extends BaseAdapter {
        public final Context context;
        public final int[][] colors;

        public ColorAdapter(Context context, int[][] colors) {
            this.context = context;
            this.colors = colors;
        }

        @Override
        public int getCount() {
            // A null array gives an empty picker.
            return colors == null
                    ?
                    0 :
                    colors.length;
        }

        @Override
        public Object getItem(int position) {
            return colors[position][0];
        }

        @Override
        public long getItemId(int position) {
            return colors[position][1];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Each row view is inflated once and reused through the holder tag, so later calls
            // only change the tint.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.layout_dialog_item, null);
                holder = new ViewHolder();
                holder.icon = convertView.findViewById(R.id.picker_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The color resource is resolved through the context's resources and applied as a
            // color filter on the icon.
            holder.icon.setColorFilter(context.getResources().getColor(colors[position][0]));
            return convertView;
        }

        public static final class ViewHolder {
            public ImageView icon;
        }
    }

    /**
     * Rebuilds the form only when bit 1<<16 is set or the connected state differs from
     * wasConnected; otherwise it just records the state. Of the flags, 1<<16 forces a rebuild,
     * 1<<17 keeps the chosen profile from being saved, and 1<<18 takes the profile from the
     * spinner. If an autostart profile was chosen and no input is needed, it ends by setting phase
     * 2 and calling prepareVpn.
     */
    public final void updateUi(boolean connected, int updateFlags, String overridename) {
        cancelChallengeTimeout();

        String requestedProfile = null;
        boolean autostart = false;
        // The three input fields are emptied at the start of each rebuild; the steps below fill
        // them again only where a saved value exists.
        if ((updateFlags & (1 << 16)) != 0 || connected != wasConnected) {
            usernameInput.setText("");
            passwordInput.setText("");
            responseInput.setText("");

            View focusItem = null;

            // pendingProfile is taken only while disconnected; while connected it waits for the
            // disconnect that handleAutostart started.
            if (!connected && pendingProfile != null) {
                requestedProfile = pendingProfile;
                pendingProfile = null;
                autostart = true;
            } else {
                requestedProfile = overridename;
                autostart = false;
            }

            // Update the profile list
            OpenVPNService.Profile activeProfile = null;
            // changeSource records how activeProfile was chosen: 2 for the connected profile, 3
            // for an override or pending profile, 5 for the spinner's selection, 4 for the saved
            // "profile" preference, and 6 for the first profile as a last resort; 1 only marks the
            // disconnected start. Example: disconnected, no request, bit 18 clear, saved "home"
            // exists, so the result is 4 and nothing is saved again.
            int changeSource = 0;
            final OpenVPNService.ProfileList itr = getProfileList();
            if (itr != null && itr.size() > 0) {
                final String[] profileNames = new String[itr.size()];
                for (int i = 0; i < itr.size(); ++i)
                    profileNames[i] = itr.get(i).name;
                // The spinner is filled before anything is selected in it, so the select calls
                // below can find the names.
                SpinnerHelper.fill(this, profileSpinner, profileNames);

                if (connected) {
                    activeProfile = getCurrentProfile();
                    changeSource = 2;
                } else {
                    changeSource = 1;
                }
                if (activeProfile == null && requestedProfile != null) {
                    changeSource = 3;
                    activeProfile = itr.getProfileByName(requestedProfile);
                    if (activeProfile == null) {
                        Log.d("OpenVPNClient", "CLI: profile override not found");
                        // A requested profile that is missing cancels autostart, and the later
                        // steps pick the profile instead.
                        autostart = false;
                    }
                }
                if (activeProfile == null) {
                    if ((updateFlags & (1 << 18)) != 0) {
                        activeProfile = itr.getProfileByName(SpinnerHelper.selectedName(profileSpinner));
                        changeSource = 5;
                    } else {
                        activeProfile = itr.getProfileByName(prefs.getString("profile"));
                        changeSource = 4;
                    }
                }
                if (activeProfile == null) {
                    changeSource = 6;
                    activeProfile = itr.get(0);
                }
                // The choice is saved as the "profile" preference, followed by resetUiState(true),
                // unless it came from that preference already or the event carried bit 1<<17.
                if (changeSource != 4 && (updateFlags & (1 << 17)) == 0) {
                    SharedPreferences.Editor editor = prefs.sharedPrefs.edit();
                    editor.putString("profile", activeProfile.name);
                    editor.apply();
                    resetUiState(true);
                }
                // A choice made by the spinner is already showing there, so it is not selected
                // again.
                if (changeSource != 5) {
                    SpinnerHelper.select(profileSpinner, activeProfile.name);
                }

                // NO_FILE is committed as true when profiles exist and as false when none do.
                prefsEditor.putBoolean("NO_FILE", true)
                        .commit();
                welcomeLayout.setVisibility(View.GONE);

                profileGroup.setVisibility(View.VISIBLE);
                // The profile cannot be changed through the spinner while connected.
                profileSpinner.setEnabled(!connected);
            } else {
                prefsEditor.putBoolean("NO_FILE", false)
                        .commit();
                welcomeLayout.setVisibility(View.VISIBLE);

                profileGroup.setVisibility(View.GONE);
                activeProfile = null;
            }

            if (activeProfile != null) {
                // A forced rebuild drops any dynamic challenge, so the user is asked for it again.
                if ((updateFlags & (1 << 16)) != 0)
                    activeProfile.dynamicChallenge = null;

                final ProfileStore proxyStore = getProxyStore();
                // The proxy row appears only while disconnected and when at least one proxy
                // exists; it lists the proxy names followed by the store's none entry, e.g.
                // proxies a and b give a, b, none.
                if (!connected && proxyStore.proxies.size() > 0) {
                    final int n = proxyStore.proxies.size();
                    // The array gets one extra slot, which the next line fills with the none
                    // entry.
                    final String[] proxyNames = proxyStore.proxies.keySet().toArray(new String[1 + n]);
                    proxyNames[n] = proxyStore.noneName;
                    SpinnerHelper.fill(this, proxySpinner, proxyNames);
                    final String activeProxyName = proxyStore.getCurrentName(true);
                    if (activeProxyName != null)
                        SpinnerHelper.select(proxySpinner, activeProxyName);
                    proxyGroup.setVisibility(View.VISIBLE);
                } else
                    proxyGroup.setVisibility(View.GONE);

                // Servers are listed by friendly name, or by the server field when the friendly
                // name is empty; the server saved for the profile, which onItemSelected writes, is
                // selected again.
                if (!connected && activeProfile.serverList.servers.size() > 0) {
                    final int n = activeProfile.serverList.servers.size();
                    final String[] serverNames = new String[n];
                    for (int i = 0; i < n; ++i) {
                        final OpenVPNService.ServerEntry server = activeProfile.serverList.servers.get(i);
                        serverNames[i] = server.friendlyName.length() > 0 ? server.friendlyName : server.server;
                    }
                    SpinnerHelper.fill(this, serverSpinner, serverNames);
                    final String activeServerName = prefs.getProfileString(activeProfile.name, "server");
                    if (activeServerName != null)
                        SpinnerHelper.select(serverSpinner, activeServerName);
                    serverGroup.setVisibility(View.VISIBLE);
                } else
                    serverGroup.setVisibility(View.GONE);

                if (connected) {
                    usernameGroup.setVisibility(View.GONE);
                    passwordGroup.setVisibility(View.GONE);
                } else {
                    // The username row is hidden for autologin profiles without a locked username
                    // and while a dynamic challenge is pending. A locked username is shown
                    // read-only; otherwise the saved username is filled in, and when none is saved
                    // the field becomes the focus target.
                    final boolean userpass = activeProfile.lockedUsername.length() > 0;
                    final boolean autologin = activeProfile.autologin;
                    final boolean epkiCert = activeProfile.hasDynamicChallenge();
                    if (autologin && !userpass || epkiCert)
                        usernameGroup.setVisibility(View.GONE);
                    else {
                        if (userpass) {
                            usernameInput.setText(activeProfile.lockedUsername);
                            usernameInput.setEnabled(false);
                            usernameInput.setFocusable(false);
                            usernameInput.setFocusableInTouchMode(false);
                        } else {
                            usernameInput.setEnabled(true);
                            usernameInput.setFocusable(true);
                            usernameInput.setFocusableInTouchMode(true);

                            final String username = prefs.getProfileString(activeProfile.name, "username");
                            if (username == null)
                                focusItem = usernameInput;
                            else {
                                usernameInput.setText(username);
                            }
                        }
                        usernameGroup.setVisibility(View.VISIBLE);
                    }

                    // The password row is hidden for autologin profiles and while a dynamic
                    // challenge is pending; otherwise the stored password is decrypted into the
                    // field, and a missing one makes the password field the focus target unless
                    // the username field already is.
                    if (autologin || epkiCert)
                        passwordGroup.setVisibility(View.GONE);
                    else {
                        passwordGroup.setVisibility(View.VISIBLE);

                        String password = null;
                        try {
                            password = passwordUtil.decrypt(passwordUtil.sharedPrefs.getString(
                                    passwordUtil.makeKey("auth", activeProfile.name), null));
                        } catch (ClassCastException e) {
                            Log.d("PasswordUtil", "get() class cast exception");
                            passwordUtil.reset(true);
                        }

                        if (password != null)
                            passwordInput.setText(password);
                        else if (focusItem == null)
                            focusItem = passwordInput;
                    }
                }

                // The challenge row appears only while disconnected, for profiles without
                // autologin, and when a static or unexpired dynamic challenge exists; a dynamic
                // challenge is shown in place of the static one.
                if (!connected && !activeProfile.autologin) {
                    activeProfile.purgeExpiredChallenge();
                    if (activeProfile.staticChallenge != null || activeProfile.dynamicChallenge != null) {
                        crGroup.setVisibility(View.VISIBLE);
                        activeProfile.purgeExpiredChallenge(); // refresh dynamic challenge if expired
                        final OpenVPNService.Challenge challenge = activeProfile.dynamicChallenge != null
                                ? activeProfile.dynamicChallenge.challenge : activeProfile.staticChallenge;
                        challengeText.setText(challenge.text);
                        challengeText.setVisibility(View.VISIBLE);
                        // Echoed challenges show the response as plain single-line text, others
                        // mask it; a challenge that needs no response shows only its text.
                        if (challenge.responseRequired) {
                            if (challenge.echo)
                                responseInput.setTransformationMethod(SingleLineTransformationMethod.getInstance());
                            else
                                responseInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            responseInput.setVisibility(View.VISIBLE);
                            if (focusItem == null)
                                focusItem = responseInput;
                        } else
                            responseInput.setVisibility(View.GONE);
                        // A dynamic challenge arms the timeout task for the milliseconds left
                        // until it expires, measured on the elapsed-realtime clock.
                        if (activeProfile.hasDynamicChallenge()) {
                            long expire = activeProfile.hasDynamicChallenge() ?
                                    activeProfile.dynamicChallenge.expireTime - SystemClock.elapsedRealtime() :
                                    0;
                            cancelChallengeTimeout();
                            timerHandler.postDelayed(challengeTimeoutRunnable, expire);
                        }
                    } else
                        crGroup.setVisibility(View.GONE);
                } else
                    crGroup.setVisibility(View.GONE);

                buttonGroup.setVisibility(View.VISIBLE);
                if (connected) {
                    bytesGroup.setVisibility(View.VISIBLE);
                    connectButton.setVisibility(View.GONE);
                    disconnectButton.setVisibility(View.VISIBLE);
                } else {
                    bytesGroup.setVisibility(View.GONE);
                    connectButton.setVisibility(View.VISIBLE);
                    disconnectButton.setVisibility(View.GONE);
                }

                // input still needed, so no autostart
                if (focusItem != null)
                    autostart = false;

                // Auto open keyboard
                if (focusItem != null) {
                    // With auto_keyboard on, the focus target also gets the soft keyboard; with it
                    // off, it only takes focus.
                    if (prefs.getBoolean("auto_keyboard", false)) {

                        focusItem.requestFocus();

                        // Open the keyboard automatically
                        final InputMethodManager imm = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(focusItem, InputMethodManager.SHOW_IMPLICIT);
                        }
                    } else {
                        focusItem.requestFocus();
                    }
                } else {
                    // When nothing needs typing, focus moves to the scroll view, and with
                    // auto_keyboard on the keyboard is hidden for every input field.
                    scrollView.requestFocus();
                    if (prefs.getBoolean("auto_keyboard", false)) {

                        final InputMethodManager imm = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            // Completely hide the keyboard
                            for (TextView textField : inputFields) {
                                imm.hideSoftInputFromWindow(textField.getWindowToken(), 0);
                            }
                        }
                    }
                }
            } else {
                // No active profile means no profiles: every row is hidden and the status line
                // says no profiles are loaded.
                proxyGroup.setVisibility(View.GONE);
                serverGroup.setVisibility(View.GONE);
                usernameGroup.setVisibility(View.GONE);
                passwordGroup.setVisibility(View.GONE);
                crGroup.setVisibility(View.GONE);
                bytesGroup.setVisibility(View.GONE);
                buttonGroup.setVisibility(View.GONE);
                setStatusText(R.string.no_profiles_loaded);
            }

            // The stats refresh runs only while connected.
            if (connected)
                scheduleRefresh();
            else
                cancelRefresh();
        }
        // Recorded on every call, so the next call rebuilds only on a real change of state or a
        // forced flag.
        this.wasConnected = connected;
        // Autostart connects only while disconnected and when no field needs input; phase 2 lets
        // onStart and applyStatus tell that this connect came from autostart.
        if (autostart && !connected) {
            autostartState = 2;
            prepareVpn();
        }
    }

    /**
     * Menu item ids are the string resource ids given to addMenuItem, so each branch matches one
     * string id, and the profile or proxy name comes from the item's intent extra. Every handled
     * id returns true, even when it stops early on a missing name; unknown ids return false.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Log.d("OpenVPNClient", "CLI: onContextItemSelected");
        final int itemId = item.getItemId();

        if (itemId == R.string.profile_context_cancel || itemId == R.string.proxy_context_cancel) {
            return true;
        } else if (itemId == R.string.profile_context_forget_creds) {
            final OpenVPNService.ProfileList itr = getProfileList();
            if (itr == null)
                return true;
            final OpenVPNService.Profile profile = itr.getProfileByName(getMenuKey(item));
            if (profile == null)
                return true;
            final String profileName = profile.name;

            // Forgetting credentials removes both the "pk" and the "auth" stored passwords, then
            // forces a rebuild so the emptied fields show.
            passwordUtil.remove("pk", profileName);
            passwordUtil.remove("auth", profileName);

            updateUi(isVpnActive(), 1 << 16, null);
            return true;
        } else if (itemId == R.string.profile_context_menu_change_profile) {
            profileSpinner.performClick();
            return true;
        } else if (itemId == R.string.profile_context_menu_delete) {
            String profileName = getMenuKey(item);
            if (profileName == null)
                return true;
            final ProfileRemoveListener listener = new ProfileRemoveListener(this, profileName);
            // The dialogs use the style saved under theme_dialog, with the default dialog style as
            // fallback.
            final AlertDialog.Builder builder = new AlertDialog.Builder(this,
                    defaultPrefs
                            .getInt("theme_dialog", R.style.AppTheme_Dialog));
            builder.setTitle(profileName);
            builder.setMessage(R.string.delete_profile_confirm_title);
            builder.setPositiveButton(
                    R.string.delete_profile_confirm_yes, listener);
            builder.setNegativeButton(
                    R.string.delete_profile_confirm_cancel, listener);
            builder.show();
            return true;
        } else if (itemId == R.string.profile_context_menu_rename) {
            final String oldName = getMenuKey(item);
            if (oldName == null)
                return true;
            // The rename dialog starts with the old name fully selected, so typing replaces it;
            // ProfileRenameListener reads the field when a button is pressed.
            final View v = getLayoutInflater().inflate(R.layout.rename_profile_dialog, null);
            final EditText et = v.findViewById(R.id.rename_profile_name);
            et.setText(oldName);
            et.selectAll();
            final ProfileRenameListener listener = new ProfileRenameListener(this, oldName, et);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, defaultPrefs
                    .getInt("theme_dialog", R.style.AppTheme_Dialog));
            builder.setTitle(R.string.rename_profile_title);
            builder.setView(v);
            builder.setPositiveButton(
                    R.string.rename_profile_yes, listener);
            builder.setNegativeButton(
                    R.string.rename_profile_cancel, listener);
            builder.show();
            return true;
        } else if (itemId == R.string.proxy_context_change_proxy) {
            proxySpinner.performClick();
            return true;
        } else if (itemId == R.string.proxy_context_delete) {
            final String proxyName = getMenuKey(item);
            final ProfileStore proxyStore = getProxyStore();
            final ProfileDeleteListener listener = new ProfileDeleteListener(
                    this, proxyStore, proxyName);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, defaultPrefs
                    .getInt("theme_dialog", R.style.AppTheme_Dialog));
            builder.setTitle(proxyName);
            builder.setMessage(R.string.proxy_delete_confirm_title);
            builder.setPositiveButton(
                    R.string.proxy_delete_confirm_yes, listener);
            builder.setNegativeButton(
                    R.string.proxy_delete_confirm_cancel, listener);
            builder.show();
            return true;
        } else if (itemId == R.string.proxy_context_edit) {
            final String proxyName = getMenuKey(item);
            if (proxyName == null)
                return true;
            // The edit screen gets the proxy name as an extra to know which proxy to load.
            startActivity(new Intent(this, OpenVPNAddProxy.class)
                    .putExtra("net.alrolin.openvpn.PROXY_NAME", proxyName));
            return true;
        } else if (itemId == R.string.proxy_context_forget_creds) {
            final String proxyName = getMenuKey(item);
            final ProfileStore proxyStore = getProxyStore();
            if (proxyStore == null)
                return true;
            final ProfileStore.Item proxy = proxyStore.getProxy(proxyName);
            // Clearing marks the store dirty; save is called whenever the store exists, even if
            // the proxy was not found.
            if (proxy != null) {
                proxy.password = "";
                proxy.username = "";
                proxyStore.dirty = true;
            }
            proxyStore.save();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes missing default settings, applies the saved theme, finds the views and wires their
     * listeners, then binds the service and sets up the toolbar, drawer, update and review
     * managers and ads. The service is bound only after all views are found, since onServiceBound
     * and updateUi write to them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.prefs = new PrefsHelper(this);
        this.passwordUtil = new PasswordUtil(
                PreferenceManager.getDefaultSharedPreferences(this));
        this.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.prefsEditor = defaultPrefs.edit();

        // default settings
        if (!prefs.sharedPrefs.contains("vpn_proto")) {
            SharedPreferences.Editor editor = prefs.sharedPrefs.edit();
            editor.putString("vpn_proto", "adaptive");
            editor.apply();
        }

        if (!prefs.sharedPrefs.contains("ipv6")) {
            SharedPreferences.Editor editor = prefs.sharedPrefs.edit();
            editor.putString("ipv6", "default");
            editor.apply();
        }

        if (!prefs.sharedPrefs.contains("conn_timeout")) {
            SharedPreferences.Editor editor = prefs.sharedPrefs.edit();
            editor.putString("conn_timeout", "0");
            editor.apply();
        }

        if (!prefs.sharedPrefs.contains("compression_mode")) {
            SharedPreferences.Editor editor = prefs.sharedPrefs.edit();
            editor.putString("compression_mode", "yes");
            editor.apply();
        }

        if (!prefs.sharedPrefs.contains("tls_version_min_override")) {
            SharedPreferences.Editor editor = prefs.sharedPrefs.edit();
            editor.putString("tls_version_min_override", "default");
            editor.apply();
        }

        if (!prefs.sharedPrefs.contains("auto_keyboard")) {
            SharedPreferences.Editor editor = prefs.sharedPrefs.edit();
            editor.putBoolean("auto_keyboard", true);
            editor.apply();
        }

        if (!prefs.sharedPrefs.contains("google_dns_fallback")) {
            SharedPreferences.Editor editor = prefs.sharedPrefs.edit();
            editor.putBoolean("google_dns_fallback", true);
            editor.apply();
        }

        if (!prefs.sharedPrefs.contains("autostart_finish_on_connect")) {
            SharedPreferences.Editor editor = prefs.sharedPrefs.edit();
            editor.putBoolean("autostart_finish_on_connect", true);
            editor.apply();
        }
        // The theme is applied before setContentView so the inflated views take its attributes.
        setTheme(defaultPrefs.getInt(
                "shared_theme", R.style.AppThemeColor));
        setContentView(R.layout.layout_main);
        // permitAll turns off StrictMode checks for the main thread, so disk and network calls on
        // it are not flagged.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        scrollView = findViewById(R.id.main_scroll_view);
        profileGroup = findViewById(R.id.profile_group);
        proxyGroup = findViewById(R.id.proxy_group);
        serverGroup = findViewById(R.id.server_group);
        usernameGroup = findViewById(R.id.username_group);
        passwordGroup = findViewById(R.id.password_group);
        crGroup = findViewById(R.id.cr_group);
        bytesGroup = findViewById(R.id.bytes_group);
        buttonGroup = findViewById(R.id.button_group);
        profileSpinner = findViewById(R.id.profile);
        proxySpinner = findViewById(R.id.proxy);
        serverSpinner = findViewById(R.id.server);
        challengeText = findViewById(R.id.challenge);
        usernameInput = findViewById(R.id.username);
        passwordInput = findViewById(R.id.password);
        responseInput = findViewById(R.id.response);
        statusText = findViewById(R.id.status);
        progressBar = findViewById(R.id.progress);
        connectButton = findViewById(R.id.connect);
        disconnectButton = findViewById(R.id.disconnect);
        detailStatus = findViewById(R.id.detail_status);

        connectButton.setOnClickListener(this);
        disconnectButton.setOnClickListener(this);
        profileSpinner.setOnItemSelectedListener(this);
        proxySpinner.setOnItemSelectedListener(this);
        serverSpinner.setOnItemSelectedListener(this);
        // Long presses on the profile and proxy spinners open the menus built in
        // onCreateContextMenu.
        registerForContextMenu(profileSpinner);
        registerForContextMenu(proxySpinner);

        usernameInput.setOnEditorActionListener(this);
        passwordInput.setOnEditorActionListener(this);
        responseInput.setOnEditorActionListener(this);

        // The order matters: onEditorAction scans these rows in this order and uses the field at
        // the same index.
        inputGroups = new View[]{crGroup, passwordGroup, usernameGroup};
        inputFields = new EditText[]{responseInput, passwordInput, usernameInput};

        welcomeLayout = findViewById(R.id.layout_welcome);

        // Binding starts here; onServiceBound runs later, when the connection to the service is
        // made.
        bindVpnService();

        BottomNavigationView bnv = findViewById(R.id.bnv);
        bnv.setOnNavigationItemSelectedListener(new BottomNavListener(this));

        Toolbar topBar = findViewById(R.id.toolbar);
        topBar.setTitle(R.string.toolbar_menu);
        getDelegate().setSupportActionBar(topBar);

        findViewById(R.id.appBar).bringToFront();

        TextView menuApp = topBar.findViewById(R.id.menu_app);
        menuApp.setTextAppearance(this, android.R.style.TextAppearance_Large);
        menuApp.setText(R.string.app);
        versionText = topBar.findViewById(R.id.version_config);
        // The config version text falls back to "1.0" when none has been saved.
        versionText.setText(String.format(Locale.ENGLISH, "%s %s",
                getString(R.string.vs_config),
                defaultPrefs.getString("version_config", "1.0")));

        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, topBar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // register the drawer toggle and sync its indicator with the drawer state
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        TextView bottomVersion = findViewById(R.id.version_bottom);
        bottomVersion.setText(String.format(Locale.ENGLISH, "%s %s",
                getString(R.string.version_bottom),
                getAppVersion()));

        // In-app review manager
        Context context = this.getApplicationContext();
        // The activity itself serves as context when no application context is available.
        if (context == null) {
            context = this;
        }

        reviewManager = ReviewManagerFactory.create(context);

        // Play Store in-app update manager
        appUpdateManager = AppUpdateManagerFactory.create(this);
        // Update info is fetched asynchronously, and ConfigLoadListener receives it on success.
        final Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        final ConfigLoadListener loadListener = new ConfigLoadListener(this);
        appUpdateInfoTask.addOnSuccessListener(loadListener);

        // Install-state changes of an in-app update reach installStateListener until onDestroy
        // unregisters it.
        appUpdateManager.registerListener(installStateListener);

        // Banner and interstitial ads
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The banner listener gets the banner and its request.
        mAdView.setAdListener(new BannerAdListener(this, mAdView, adRequest));

        // Each interstitial starts loading at once; loadAd then attaches the listener that loads
        // it again after every close.
        interstitialAdFirst = new InterstitialAd(this);
        interstitialAdFirst.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID_1");
        interstitialAdFirst.loadAd(new AdRequest.Builder().build());
        loadAd(interstitialAdFirst);

        interstitialAdSecond = new InterstitialAd(this);
        interstitialAdSecond.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID_2");
        interstitialAdSecond.loadAd(new AdRequest.Builder().build());
        loadAd(interstitialAdSecond);

        interstitialAdThird = new InterstitialAd(this);
        interstitialAdThird.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID_3");
        interstitialAdThird.loadAd(new AdRequest.Builder().build());
        loadAd(interstitialAdThird);

        interstitialAdFourth = new InterstitialAd(this);
        interstitialAdFourth.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID_4");
        interstitialAdFourth.loadAd(new AdRequest.Builder().build());
        loadAd(interstitialAdFourth);

        interstitialAdFifth = new InterstitialAd(this);
        interstitialAdFifth.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID_5");
        interstitialAdFifth.loadAd(new AdRequest.Builder().build());
        loadAd(interstitialAdFifth);

        interstitialAdSixth = new InterstitialAd(this);
        interstitialAdSixth.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID_6");
        interstitialAdSixth.loadAd(new AdRequest.Builder().build());
        loadAd(interstitialAdSixth);

        vipInterstitialAd = new InterstitialAd(this);
        vipInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID_VIP");
        // This ad gets no listener from loadAd; vip_accout attaches its own when it shows the ad.
        vipInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Builds a menu only while the VPN is down. The profile menu enables "change" only when the
     * spinner has more than one entry and gives delete, rename and forget-credentials the profile
     * name as key. The proxy menu disables edit and delete for predefined proxies and enables
     * forget-credentials only when a password is stored. Each of the two menus ends with a cancel
     * item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        Log.d("OpenVPNClient", "CLI: onCreateContextMenu");
        super.onCreateContextMenu(menu, view, menuInfo);

        final int resId = view.getId();
        // A profile menu without a selected profile shows only its header and the cancel item.
        if (!isVpnActive() && resId == R.id.profile) {
            final OpenVPNService.ProfileList itr = getProfileList();
            final OpenVPNService.Profile profile = itr != null
                    ? itr.getProfileByName(getSelectedProfile())
                    : null;
            if (profile != null) {
                final String profileName = profile.name;
                menu.setHeaderTitle(profileName);
                final ArrayAdapter<CharSequence> adapter = (ArrayAdapter) profileSpinner.getAdapter();
                addMenuItem(menu, R.string.profile_context_menu_change_profile,
                        (adapter != null ? adapter.getCount() : 0) > 1, null);
                addMenuItem(menu, R.string.profile_context_menu_delete, true, profileName);
                addMenuItem(menu, R.string.profile_context_menu_rename, true, profileName);
                addMenuItem(menu, R.string.profile_context_forget_creds, true, profileName);
            } else
                menu.setHeaderTitle(R.string.profile_context_none_selected);
            addMenuItem(menu, R.string.profile_context_cancel, true, null);
        } else if (!isVpnActive() && resId == R.id.proxy) {
            final ProfileStore proxyStore = getProxyStore();
            if (proxyStore != null) {
                final String proxyName = proxyStore.getCurrentName(true);
                // Predefined proxies can be chosen but not edited or deleted.
                final boolean preDefined = proxyStore.isPredefined(proxyName);
                menu.setHeaderTitle(proxyName);

                // Switch to another proxy.
                final ArrayAdapter<CharSequence> adapter = (ArrayAdapter) proxySpinner.getAdapter();
                addMenuItem(menu, R.string.proxy_context_change_proxy,
                        (adapter != null ? adapter.getCount() : 0) > 1, null);

                // Edit current proxy.
                addMenuItem(menu, R.string.proxy_context_edit, !preDefined, proxyName);

                // Delete current proxy.
                addMenuItem(menu, R.string.proxy_context_delete, !preDefined, proxyName);

                // Forget password of current proxy
                final ProfileStore.Item proxy = proxyStore.getProxy(proxyName);
                addMenuItem(menu, R.string.proxy_context_forget_creds,
                        proxy != null && proxy.password.length() > 0, proxyName);
            } else {
                menu.setHeaderTitle(R.string.proxy_context_none_selected);
            }
            addMenuItem(menu, R.string.proxy_context_cancel, true, null);
        }
    }

    /**
     * Stops the stats refresh and the ad scheduler and unregisters the update listener before
     * unbinding, so none of them acts on the activity after it is gone; stopping the VPN happens
     * only when disconnectOnDestroy is set.
     */
    @Override
    public void onDestroy() {
        cancelRefresh();
        scheduler.shutdown();
        appUpdateManager.unregisterListener(installStateListener);
        unbindVpnService();
        if (disconnectOnDestroy)
            stopVpn(true);
        super.onDestroy();
    }

    /**
     * Only the first visible field, scanned in the order challenge, password, username, submits: a
     * done action there clicks connect when the button is visible. Example: challenge row hidden
     * and password row visible, so done on the password field connects, while the username field
     * returns false and keeps its default handling.
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        View inputItem = null;
        for (int i = 0; i < inputGroups.length; ++i) {
            if (inputGroups[i].getVisibility() == View.VISIBLE) {
                inputItem = inputFields[i];
                break;
            }
        }
        // The submitting field consumes every editor action, done or not.
        if (view == inputItem) {
            if (isDoneAction(actionId, event))
                if (connectButton.getVisibility() == View.VISIBLE)
                    onClick(connectButton);
            return true;
        }
        return false;
    }

    /**
     * Handles a new choice in one of the three spinners. A profile choice forces a rebuild that
     * keeps the spinner's selection (1<<18 | 1<<16); proxy and server choices are saved at once
     * and followed by resetUiState(true). Any pending challenge timeout is cancelled first.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        cancelChallengeTimeout();
        final int resId = parent.getId();

        if (resId == R.id.profile) {

            // profile spinner triggers the updateUi
            updateUi(isVpnActive(), (1 << 18) | (1 << 16), null);
            return;

        } else if (resId == R.id.proxy) {

            // Proxy spinner.
            final ProfileStore proxyStore = getProxyStore();
            if (proxyStore == null)
                return;
            final ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>) proxySpinner.getAdapter();
            final String proxyName = adapter != null ? (String) adapter.getItem(position) : null;
            // The chosen proxy becomes current, and the store is saved at once.
            proxyStore.setCurrent(proxyName);
            proxyStore.save();

        } else if (resId == R.id.server) {

            // Server spinner.
            final ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>) serverSpinner.getAdapter();
            final String serverName = adapter != null ? (String) adapter.getItem(position) : null;
            final String profileName = SpinnerHelper.selectedName(profileSpinner);
            SharedPreferences.Editor editor = prefs.sharedPrefs.edit();
            // The server is saved under the profile shown in the spinner, the same key updateUi
            // reads to select it again.
            editor.putString(prefs.profileKey(profileName, "server"), serverName);
            editor.apply();

        } else {

            // Unknown spinner.
            return;
        }

        // Reached only for proxy and server choices.
        resetUiState(true);
    }

    /**
     * Update info is fetched again on each resume, and ResumeListener handles the result.
     */
    @Override
    public void onResume() {
        super.onResume();

        final Task<AppUpdateInfo> ait = appUpdateManager
                .getAppUpdateInfo();
        final ResumeListener resumeListener = new ResumeListener(this);
        ait.addOnSuccessListener(resumeListener);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Thresholds are decimal but divisors binary, so values near a boundary can show below 1.
     * Examples: 999 gives "999 B"; 1000 gives 1000/1024 = "0.98 KB"; 1,500,000 gives
     * 1500000/1048576 = "1.43 MB".
     */
    public static String formatBytes(float x) {
        float y;
        String unit;
        // Checked from the largest unit down, so the first threshold reached picks the unit.
        if (x >= 1E12f) {
            y = 1.0995116E12f;
            unit = "TB";
        } else if (x >= 1E09f) {
            y = 1.0737418E09f;
            unit = "GB";
        } else if (x >= 1E06f) {
            y = 1.048576E06f;
            unit = "MB";
        } else if (x >= 1000.0f) {
            y = 1024.0f;
            unit = "KB";
        } else
            return String.format(Locale.ENGLISH, "%.0f B", x);
        // Two decimals with an English locale, so the decimal separator is a dot.
        return String.format(Locale.ENGLISH, "%.2f %s", x / y, unit);
    }

    /**
     * Gives the ad a close listener that requests a new ad, so it is loaded again after each
     * showing.
     */
    public final void loadAd(final InterstitialAd ad) {
        // reload the ad once it has been closed
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                ad.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * Removes a pending challenge expiry; most user actions and every rebuild call it first.
     */
    public final void cancelChallengeTimeout() {
        timerHandler.removeCallbacks(challengeTimeoutRunnable);
    }

    /**
     * Task run when a dynamic challenge expires, posted on timerHandler by updateUi.
     */
    public final Runnable challengeTimeoutRunnable = new ChallengeTimeoutTask(this);

    /**
     * Returns the key stored by addMenuItem, or null when the item was added without one.
     */
    public final String getMenuKey(MenuItem item) {
        final Intent intent = item.getIntent();
        return intent != null ? intent.getStringExtra("net.alrolin.openvpn.MENU_KEY") : null;
    }

    /**
     * The string resource id serves as both the item id and its title, which is why
     * onContextItemSelected compares item ids with string ids; a non-null key is attached as an
     * intent extra.
     */
    public final void addMenuItem(ContextMenu menu, int textId, boolean enabled, String key) {
        final MenuItem item = menu.add(0, textId, 0, textId)
                .setEnabled(enabled);
        if (key != null)
            item.setIntent(new Intent()
                    .putExtra("net.alrolin.openvpn.MENU_KEY", key));
    }

    /**
     * Removes any pending stats refresh; onStop, onDestroy and disconnected rebuilds call it.
     */
    public final void cancelRefresh() {
        uiHandler.removeCallbacks(refreshRunnable);
    }

    /**
     * Cancels first, so repeated calls leave only one refresh pending, due 1000 ms later.
     */
    public final void scheduleRefresh() {
        cancelRefresh();
        uiHandler.postDelayed(refreshRunnable, 1000);
    }

    /**
     * Values of 0 or less and of 99 or more hide the bar, e.g. 50 shows it half full while 99 and
     * 0 hide it.
     */
    public final void updateProgress(int percent) {
        if (percent <= 0 || percent >= 99)
            progressBar.setVisibility(View.GONE);
        else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(percent);

        }
    }

    /**
     * Makes the status line visible before setting its text, since onServiceBound can hide it.
     */
    public final void setStatusText(final int textId) {
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(textId);
    }

    /**
     * Strings that do not match the web URL pattern are ignored without any message.
     */
    public void openUrl(String url) {
        if (Patterns.WEB_URL.matcher(url).matches()) {
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
        }
    }

    /**
     * Reopens this activity with its current intent; reason is the request code, and
     * FLAG_CANCEL_CURRENT cancels an earlier pending intent with the same code before making a new
     * one.
     */
    @Override
    @SuppressLint("UnspecifiedImmutableFlag")
    public PendingIntent createPendingIntent(int reason) {
        return PendingIntent.getActivity(this, reason,
                getIntent(), PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Live events are applied with noupdate and paused false, so the error dialogs can appear and
     * only events that ask for it rebuild the form.
     */
    @Override
    public void onStatusChanged(OpenVPNService.EventMsg status) {
        applyStatus(status, false, isVpnActive(), false);
    }

    /**
     * Request code 123 carries the result of the in-app update flow, reported as a toast that
     * includes the result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than cancel or OK counts as failure.
        if (requestCode == 123) {
            if (resultCode != RESULT_CANCELED) {
                if (resultCode == RESULT_OK) {
                    Toast.makeText(getApplicationContext(),
                            "Update success! Result Code: " + resultCode, Toast.LENGTH_LONG)
                            .show();
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Update Failed! Result Code: " + resultCode, Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Update canceled by user! Result Code: " + resultCode,
                        Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Back asks for confirmation: the negative button minimizes through ExitClickListener, the
     * positive one exits through ExitAppListener.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, defaultPrefs
                .getInt("theme_dialog", R.style.AppTheme_Dialog));
        builder.setTitle(R.string.confirm);
        builder.setMessage(R.string.exit_confirm);
        builder.setNegativeButton(R.string.minimize_exit, new ExitClickListener(this));
        builder.setPositiveButton(R.string.click_exit, new ExitAppListener(this));
        builder.show();
    }

    /**
     * Handles the connect and disconnect buttons.
     */
    @Override
    public void onClick(View view) {
        cancelChallengeTimeout();
        // A manual click drops any pending autostart profile and resets the phase to 1, so a later
        // connected event does not finish the activity.
        pendingProfile = null;
        autostartState = 1;

        final int resId = view.getId();

        if (resId == R.id.connect) {
            prepareVpn();
        } else if (resId == R.id.disconnect) {
            stopVpn(false);
        }
    }

    /**
     * Inflates the toolbar menu; onOptionsItemSelected consumes its items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Only the add-proxy item opens a screen.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.nav_add_proxy)
            startActivity(new Intent(this, OpenVPNAddProxy.class));
        // Every drawer item closes the drawer.
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Stores the new intent so handleAutostart reads the autostart extra of the latest launch.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Every options item is reported as handled and nothing else happens.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Sets the started bit, resumes the stats refresh if connected, and gives autostart its
     * chance. When handleAutostart finds a profile while disconnected, the forced rebuild takes
     * pendingProfile and calls prepareVpn.
     */
    @Override
    public void onStart() {
        super.onStart();
        stateFlags |= 2;
        // Phase 2 becoming 3 records that the activity came back to the foreground during an
        // autostart connect.
        if (autostartState == 2)
            autostartState = 3;
        final boolean connected = isVpnActive();
        if (connected)
            scheduleRefresh();
        // The rebuild happens only when an autostart profile is waiting; otherwise the form from
        // onServiceBound stays.
        if (handleAutostart(connected))
            updateUi(connected, 1 << 16, null);
    }

    /**
     * The stats refresh stops while the activity is not visible; onStart starts it again when
     * connected.
     */
    @Override
    public void onStop() {
        cancelRefresh();
        super.onStop();
    }


    /**
     * Opens a fixed community link through openUrl; like the other link buttons it is bound to a
     * view in the layout.
     */
    public void startFacebook(View view) {
        openUrl("https://community.example/groups/vpn-users");
    }

    /**
     * Opens a fixed group invite link through openUrl.
     */
    public void startGroupLine(View view) {
        openUrl("https://chat.example/group/invite");
    }

    /**
     * Opens a fixed contact link through openUrl.
     */
    public void startLine(View view) {
        openUrl("https://chat.example/contact");
    }

    /**
     * Opens a fixed support link through openUrl.
     */
    public void startMessenger(View view) {
        openUrl("https://messenger.example/support");
    }

    /**
     * Opens the speed test site through openUrl.
     */
    public void startSpeedtest(View view) {
        openUrl("https://www.speedtest.net/");
    }

    /**
     * When the VIP interstitial is loaded, it is shown and its close listener loads a new ad and
     * then opens the VIP link; when it is not loaded, the link opens at once.
     */
    public void vip_accout(View view) {
        if (vipInterstitialAd.isLoaded()) {
            vipInterstitialAd.show();
            vipInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    OpenVPNClient.this.vipInterstitialAd.loadAd(new AdRequest.Builder().build());
                    OpenVPNClient.this.openUrl("https://vip.example");
                }
            });
        } else {
            openUrl("https://vip.example");
        }
    }
}
