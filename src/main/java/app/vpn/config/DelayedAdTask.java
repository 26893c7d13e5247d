/*
 * Scheduled task that shows one interstitial ad: it moves to the UI thread and shows the first of
 * the client's six interstitials that has finished loading, or none if none has.
 */
package app.vpn.config;

import com.google.android.gms.ads.InterstitialAd;

import net.alrolin.openvpn.OpenVPNClient;

public final class DelayedAdTask implements Runnable {
    public final OpenVPNClient client;

    @Override
    public final void run() {
        // Runs on the scheduler thread; the ads are shown from the UI thread.
        client.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the first interstitial that has loaded is shown.
                for (final InterstitialAd ad : new InterstitialAd[]{client.interstitialAdFirst,
                        client.interstitialAdSecond, client.interstitialAdThird,
                        client.interstitialAdFourth, client.interstitialAdFifth,
                        client.interstitialAdSixth}) {
                    // Earlier ads in the list take precedence; ads still loading are passed over,
                    // not waited for.
                    if (ad.isLoaded()) {
                        ad.show();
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
