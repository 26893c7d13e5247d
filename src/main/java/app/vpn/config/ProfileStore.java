/*
 * Loads the proxy list once, in the constructor, from JSON in the "proxies" preferences. Callers
 * then change proxies or call setCurrent, which marks the store dirty, and save writes back the
 * whole list and the choice. An entry without a name ends loading, keeping the entries read before
 * it.
 */
package app.vpn.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.misaki.readyvpn.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The saved proxies, by name in the order added, and the chosen one. They are kept as JSON in the
 * "proxies" preferences; save() writes them when dirty.
 */
public final class ProfileStore {
    /**
     * Insertion order is the order save writes; putting an existing name replaces its item but
     * keeps its place.
     */
    public final LinkedHashMap<String, Item> proxies = new LinkedHashMap<>();
    /**
     * The "no proxy" entry of the proxy spinner; it is not in proxies.
     */
    public final String noneName;
    /**
     * Set only by setCurrent; a change made straight to proxies is written only once something has
     * set this flag.
     */
    public boolean dirty;
    private final SharedPreferences store;
    /**
     * May name a proxy that no longer exists; getCurrentName checks before returning it.
     */
    private String current;

    public static final class Item {
        public String host = "";
        public String port = "";
        public String username = "";
        public String password = "";
    }

    public ProfileStore(Context context) {
        noneName = context.getString(R.string.proxy_none);
        store = context.getSharedPreferences("proxies", Context.MODE_PRIVATE);
        current = store.getString("current", null);
        try {
            final JSONArray list = new JSONArray(store.getString("list", "[]"));
            for (int i = 0; i < list.length(); ++i) {
                final JSONObject entry = list.getJSONObject(i);
                final Item item = new Item();
                item.host = entry.optString("host");
                item.port = entry.optString("port");
                item.username = entry.optString("username");
                item.password = entry.optString("password");
                // getString throws on an entry without a name, while a missing host, port,
                // username or password reads as empty text.
                proxies.put(entry.getString("name"), item);
            }
        } catch (JSONException e) {
            Log.e("ProfileStore", "load", e);
        }
    }

    /**
     * The chosen proxy's name; when none is chosen, noneName if noneIfUnset, else null.
     */
    public String getCurrentName(boolean noneIfUnset) {
        // Example: with current "work" but no "work" in proxies, the result is noneName or null,
        // never "work".
        if (current != null && proxies.containsKey(current))
            return current;
        return noneIfUnset ? noneName : null;
    }

    public void setCurrent(String name) {
        current = name;
        dirty = true;
    }

    public Item getProxy(String name) {
        return proxies.get(name);
    }

    public boolean isPredefined(String name) {
        // Only the "no proxy" entry counts as predefined.
        return noneName.equals(name);
    }

    public void save() {
        if (!dirty)
            return;
        final JSONArray list = new JSONArray();
        try {
            for (Map.Entry<String, Item> entry : proxies.entrySet()) {
                final Item item = entry.getValue();
                list.put(new JSONObject()
                        .put("name", entry.getKey())
                        .put("host", item.host)
                        .put("port", item.port)
                        .put("username", item.username)
                        .put("password", item.password));
            }
        } catch (JSONException e) {
            Log.e("ProfileStore", "save", e);
            // On a JSON error nothing is written and dirty stays true, so a later save tries
            // again.
            return;
        }
        // The whole list is rewritten on every save.
        store.edit().putString("list", list.toString()).putString("current", current).apply();
        dirty = false;
    }
}
