/*
 * Owns the binding to OpenVPNService and gives subclasses its state through getters that return
 * false or null while unbound, so they can be called before the bind completes or after it drops.
 * bindVpnService starts the bind, onServiceConnected attaches this activity and then calls
 * onServiceBound, and unbindVpnService detaches before unbinding. Dialog, version, keyboard-action
 * and config-decoding helpers sit alongside.
 */
package app.vpn.config;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.misaki.readyvpn.R;

import net.alrolin.openvpn.OpenVPNService;

/**
 * Base activity of the client screen. It binds OpenVPNService, attaches itself so the service's
 * events reach onStatusChanged on the UI thread, and reads the service's state for the screen.
 */
public abstract class ConfigHelper extends AppCompatActivity {

    /**
     * Null until onServiceConnected and again after a disconnect or unbind; every getter below
     * checks it.
     */
    public OpenVPNService boundService;
    /**
     * Set from the result of bindService, so unbindService is only called for a binding that was
     * made; unbinding an unregistered connection throws IllegalArgumentException.
     */
    private boolean bound;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            boundService = ((OpenVPNService.LocalBinder) service).getService();
            // Attached before onServiceBound, so any event the subclass triggers from there
            // already reaches it.
            boundService.attachClient(ConfigHelper.this);
            onServiceBound();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is cleared; bound stays true because the binding is still
            // registered and the system may reconnect it.
            boundService = null;
        }
    };

    public abstract void onServiceBound();

    public abstract void onStatusChanged(OpenVPNService.EventMsg status);

    public abstract PendingIntent createPendingIntent(int reason);

    public void bindVpnService() {
        bound = bindService(new Intent(this, OpenVPNService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    public void unbindVpnService() {
        // Detaching first keeps the service from delivering events to an activity that is going
        // away.
        if (boundService != null)
            boundService.detachClient(this);
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }
        boundService = null;
    }

    public boolean isVpnActive() {
        // False while unbound, even when a tunnel is running in the service.
        return boundService != null && boundService.active;
    }

    public OpenVPNService.ProfileList getProfileList() {
        return boundService != null ? boundService.profileList : null;
    }

    public OpenVPNService.Profile getCurrentProfile() {
        return boundService != null ? boundService.currentProfile : null;
    }

    public ProfileStore getProxyStore() {
        return boundService != null ? boundService.proxyStore : null;
    }

    /**
     * Asks the service to disconnect; stopService also stops the service itself (once unbound).
     */
    public void stopVpn(boolean stopService) {
        // Sent as a start command, so the disconnect reaches the service whether or not this
        // activity is bound.
        startService(new Intent(this, OpenVPNService.class).setAction("net.alrolin.openvpn.DISCONNECT"));
        if (stopService)
            stopService(new Intent(this, OpenVPNService.class));
    }

    /**
     * Rebuilds the form through a profile event; reload first re-reads the profiles and the proxy
     * list from storage.
     */
    public void refreshProfileList(boolean reload) {
        if (boundService != null)
            boundService.refresh(reload);
    }

    /**
     * A choice made by the user makes the stored profile event stale, so it is not replayed on
     * the next bind.
     */
    public void resetUiState(boolean userChoice) {
        if (userChoice && boundService != null)
            boundService.lastProfileEvent = null;
    }

    public void showOkDialog(String title, String message, DialogInterface.OnClickListener listener) {
        // Dialogs take the style saved under "theme_dialog", with AppTheme_Dialog as the fallback.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this,
                PreferenceManager.getDefaultSharedPreferences(this)
                        .getInt("theme_dialog", R.style.AppTheme_Dialog));
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, listener);
        builder.show();
    }

    public String getResString(int resId) {
        return getString(resId);
    }

    public String getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public boolean isDoneAction(int actionId, KeyEvent event) {
        // True for the keyboard Done action or an Enter key press; only the down event counts, so
        // one press is not handled twice, and event may be null for editor actions.
        return actionId == EditorInfo.IME_ACTION_DONE
                || event != null && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
    }

    /**
     * An encoded config is Base64 text of the .ovpn bytes.
     */
    public static byte[] decodeConfig(byte[] data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    /**
     * Decodes the bytes when, line breaks aside, they are all Base64 characters; a plain .ovpn
     * (which has spaces, dots or dashes) is returned unchanged.
     */
    public static byte[] decode(byte[] data) {
        for (final byte c : data) {
            // Example: a config whose first line is "client" and next is "dev tun" has a space, so
            // it comes back unchanged; text of only letters, digits, +, / and = plus line breaks
            // goes on to be decoded.
            if (c != '\n' && c != '\r' && !(c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                    || c >= '0' && c <= '9' || c == '+' || c == '/' || c == '='))
                return data;
        }
        // Base64.decode throws IllegalArgumentException on input it cannot decode, such as bad
        // padding.
        return decodeConfig(data);
    }
}
