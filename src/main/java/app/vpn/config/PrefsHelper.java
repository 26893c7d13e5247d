/*
 * Read-only access to the default preferences; getString and getProfileString give null for a key
 * that was never saved.
 */
package app.vpn.config;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The app settings in the default SharedPreferences. Per-profile settings are kept under
 * profileKey(profile, key).
 */
public final class PrefsHelper {
    public final SharedPreferences sharedPrefs;

    public PrefsHelper(Context context) {
        this.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getBoolean(String key, boolean def) {
        return sharedPrefs.getBoolean(key, def);
    }

    public String getString(String key) {
        return sharedPrefs.getString(key, null);
    }

    public String profileKey(String profile, String key) {
        // Example: profile "home" and key "server" give the key "profile.home.server".
        return "profile." + profile + "." + key;
    }

    public String getProfileString(String profile, String key) {
        return getString(profileKey(profile, key));
    }
}
