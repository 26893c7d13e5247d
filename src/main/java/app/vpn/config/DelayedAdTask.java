package app.vpn.config;

import net.alrolin.openvpn.OpenVPNClient;

public final class DelayedAdTask implements Runnable {
    public final OpenVPNClient client;

    @Override
    public final void run() {
        final OpenVPNClient client = this.client;
        // Runs on the scheduler thread; the ads are shown from the UI thread.
        client.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the first interstitial that has loaded is shown.
                for (final b.b.b.a.a.i ad : new b.b.b.a.a.i[]{client.interstitialAdFirst,
                        client.interstitialAdSecond, client.interstitialAdThird,
                        client.interstitialAdFourth, client.interstitialAdFifth,
                        client.interstitialAdSixth}) {
                    if (ad.a()) {
                        ad.f();
                        return;
                    }
                }
            }
        });
    }

    public DelayedAdTask(OpenVPNClient client) {
        this.client = client;
    }
}
