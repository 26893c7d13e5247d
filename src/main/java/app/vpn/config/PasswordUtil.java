/*
 * Decrypts saved passwords with a single AES key that is made lazily and kept, serialised as a
 * PKCS12 key store, in the same preferences. initKey runs before every decrypt and returns at once
 * after the first success. reset(true) clears the cached key fields, so the next initKey finds no
 * saved store and creates a new key and IV.
 */
package app.vpn.config;

import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Saved passwords, AES-encrypted and Base64 text, in the given preferences under makeKey(kind,
 * profile). The key lives in a PKCS12 key store kept, with the IV, in the same preferences.
 * This only keeps the passwords from reading as plain text in the settings file; it does not
 * protect them from anyone who can read that file.
 */
public final class PasswordUtil {
    public final SharedPreferences sharedPrefs;
    /**
     * CBC mode, so decryption needs the IV saved under "password_iv" as well as the key.
     */
    public final String transformation = "AES/CBC/PKCS5Padding";
    public KeyStore keyStore;
    public SecretKey secretKey;
    public IvParameterSpec ivSpec;

    public PasswordUtil(SharedPreferences sharedPrefs) {
        this.sharedPrefs = sharedPrefs;
    }

    /**
     * Example: kind "auth" and profile "home" give "password.auth.home", which carries the prefix
     * reset removes.
     */
    public String makeKey(String kind, String profile) {
        return "password." + kind + "." + profile;
    }

    /**
     * Loads the key, or creates and saves it on first use. On failure the fields stay null.
     */
    public void initKey() {
        // The key is loaded at most once per instance unless reset(true) clears it.
        if (secretKey != null)
            return;
        try {
            final char[] storePassword = new char[0];
            final KeyStore store = KeyStore.getInstance("PKCS12");
            final String saved = sharedPrefs.getString("password_keystore", null);
            // A null stream makes load start an empty key store, which is the first-use path
            // below.
            store.load(saved != null ? new ByteArrayInputStream(Base64.decode(saved, Base64.NO_WRAP)) : null,
                    storePassword);
            if (saved == null) {
                final KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(128);
                store.setEntry("password", new KeyStore.SecretKeyEntry(generator.generateKey()),
                        new KeyStore.PasswordProtection(storePassword));
                // 16 bytes, the AES block size that CBC requires for its IV.
                final byte[] iv = new byte[16];
                new SecureRandom().nextBytes(iv);
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                store.store(out, storePassword);
                // apply writes to disk later but updates the in-memory preferences at once, so the
                // read of "password_iv" below already sees the new value.
                sharedPrefs.edit()
                        .putString("password_keystore", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP))
                        .putString("password_iv", Base64.encodeToString(iv, Base64.NO_WRAP))
                        .apply();
            }
            ivSpec = new IvParameterSpec(Base64.decode(sharedPrefs.getString("password_iv", null), Base64.NO_WRAP));
            // If anything above throws, secretKey stays null and the next call tries again from
            // the saved preferences.
            secretKey = (SecretKey) store.getKey("password", storePassword);
            keyStore = store;
        } catch (Exception e) {
            // Only logged; decrypt then fails on the missing key and returns null.
            Log.e("PasswordUtil", "initKey", e);
        }
    }

    /**
     * Returns the password saved as this text, or null for null or for text it cannot decrypt.
     */
    public String decrypt(String encrypted) {
        if (encrypted == null)
            return null;
        initKey();
        try {
            final Cipher cipher = Cipher.getInstance(transformation);
            // A key or IV other than the one used to encrypt ends in an exception, caught below.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            // The stored text is Base64 without line wrapping, and the plain bytes are read as
            // UTF-8.
            return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.d("PasswordUtil", "de", e);
            return null;
        }
    }

    public void remove(String kind, String profile) {
        // Only this one password goes; the key and all other passwords stay.
        sharedPrefs.edit().remove(makeKey(kind, profile)).apply();
    }

    /**
     * Removes every saved password; with newKey the key goes too and initKey makes a new one.
     */
    public void reset(boolean newKey) {
        final SharedPreferences.Editor editor = sharedPrefs.edit();
        // All removals go through one editor, so they are applied together.
        for (String key : sharedPrefs.getAll().keySet()) {
            if (key.startsWith("password."))
                editor.remove(key);
        }
        if (newKey) {
            editor.remove("password_keystore").remove("password_iv");
            // With the cached fields cleared and the saved store removed, the next initKey creates
            // a new key and IV.
            keyStore = null;
            secretKey = null;
            ivSpec = null;
        }
        editor.apply();
    }
}
