package app.vpn.config;

import net.alrolin.openvpn.OpenVPNClient;

public final class ConfigLoadListener implements b.b.b.c.a.g.c {
    public final OpenVPNClient client;

    @Override
    public final void a(Object result) {
        final OpenVPNClient client = this.client;
        // The config update check reads the network, so it runs off the main thread.
        new Thread(new UpdateChecker(client)).start();
        final b.b.b.c.a.a.a_2 info = (b.b.b.c.a.a.a_2) result;
        // Availability 2: the store offers an app update; its result comes back as request 123.
        if (info.d() == 2)
            client.appUpdateManager.e(info, 1, client, 123);
    }

    public ConfigLoadListener(OpenVPNClient client) {
        this.client = client;
    }
}
