/*
 * Periodic stats tick: it updates the client's stats and reschedules itself until the VPN is no
 * longer active.
 */
package app.vpn.config;

import net.alrolin.openvpn.OpenVPNClient;

public final class RefreshTask implements Runnable {
    public final OpenVPNClient client;

    @Override
    public final void run() {
        // Stats are updated once more on the tick that finds the VPN down.
        client.updateStats();
        // Reschedules itself only while the VPN is active.
        if (client.isVpnActive())
            client.scheduleRefresh();
    }

    public RefreshTask(OpenVPNClient client) {
        this.client = client;
    }
}
