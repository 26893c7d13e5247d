/*
 * Form for one proxy: it opens its own store, fills the fields when the extra names a saved proxy,
 * and on save puts the entry in, selects it, saves it and asks the service to reload, so the
 * client sees the change. A missing or unknown extra gives an empty form for a new proxy.
 */
package net.alrolin.openvpn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.vpn.config.ProfileStore;

import com.misaki.readyvpn.R;

/**
 * Adds a proxy, or edits the one named by the extra "net.alrolin.openvpn.PROXY_NAME", and makes
 * it the chosen proxy.
 */
public class OpenVPNAddProxy extends Activity implements View.OnClickListener {
    private ProfileStore proxyStore;
    private String oldName;
    private EditText nameInput;
    private EditText hostInput;
    private EditText portInput;
    private EditText usernameInput;
    private EditText passwordInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_proxy);
        nameInput = findViewById(R.id.proxy_name);
        hostInput = findViewById(R.id.proxy_host);
        portInput = findViewById(R.id.proxy_port);
        usernameInput = findViewById(R.id.proxy_username);
        passwordInput = findViewById(R.id.proxy_password);
        findViewById(R.id.proxy_save).setOnClickListener(this);

        // A separate store read from preferences; the service's own copy learns of the change only
        // through the refresh in onClick.
        proxyStore = new ProfileStore(this);
        oldName = getIntent().getStringExtra("net.alrolin.openvpn.PROXY_NAME");
        // getProxy(null) finds nothing, so a missing extra leaves the form empty.
        final ProfileStore.Item proxy = proxyStore.getProxy(oldName);
        if (proxy != null) {
            nameInput.setText(oldName);
            hostInput.setText(proxy.host);
            portInput.setText(proxy.port);
            usernameInput.setText(proxy.username);
            passwordInput.setText(proxy.password);
        }
    }

    @Override
    public void onClick(View view) {
        // The name is taken as typed; a saved proxy with the same name is overwritten.
        final String name = nameInput.getText().toString();
        final ProfileStore.Item proxy = new ProfileStore.Item();
        proxy.host = hostInput.getText().toString();
        proxy.port = portInput.getText().toString();
        proxy.username = usernameInput.getText().toString();
        proxy.password = passwordInput.getText().toString();
        // A renamed proxy replaces the old entry.
        if (oldName != null && !oldName.equals(name))
            proxyStore.proxies.remove(oldName);
        proxyStore.proxies.put(name, proxy);
        // setCurrent also marks the store dirty, which save needs before it writes anything.
        proxyStore.setCurrent(name);
        proxyStore.save();
        // ACTION_REFRESH makes the service re-read the proxy list and send a profile event, so the
        // client rebuilds its form.
        startService(new Intent(this, OpenVPNService.class).setAction("net.alrolin.openvpn.ACTION_REFRESH"));
        finish();
    }
}
