/*
 * Runnable that drops an expired dynamic challenge by forcing the client's form to rebuild,
 * keeping its current active state.
 */
package app.vpn.config;

import net.alrolin.openvpn.OpenVPNClient;

public final class ChallengeTimeoutTask implements Runnable {
    public final OpenVPNClient client;

    @Override
    public final void run() {
        // The dynamic challenge has expired; a forced rebuild drops it from the form.
        client.updateUi(client.isVpnActive(), 1 << 16, null);
    }

    public ChallengeTimeoutTask(OpenVPNClient client) {
        this.client = client;
    }
}
