/*
 * Runnable that finishes the client activity unless autostartState is exactly 1, so any other
 * value, including 0, closes it.
 */
package app.vpn.config;

import net.alrolin.openvpn.OpenVPNClient;

public final class VpnFinishTask implements Runnable {
    public final OpenVPNClient client;

    @Override
    public final void run() {
        if (client.autostartState != 1) {
            client.finish();
        }

    }

    public VpnFinishTask(OpenVPNClient openVPNClient) {
        this.client = openVPNClient;
    }
}
