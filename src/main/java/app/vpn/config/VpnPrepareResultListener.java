package app.vpn.config;

import net.alrolin.openvpn.OpenVPNClient;

public final class VpnPrepareResultListener implements a.a.e.b_2 {
    public final OpenVPNClient client;

    @Override
    public final void a(Object result) {
        // -1 is the platform's OK result; a refused consent ends any pending autostart.
        if (((a.a.e.a_2) result).b_4 == -1)
            client.connect();
        else
            client.autostartState = 1;
    }

    public VpnPrepareResultListener(OpenVPNClient client) {
        this.client = client;
    }
}
