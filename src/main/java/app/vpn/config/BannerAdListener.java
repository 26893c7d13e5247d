/*
 * Shows the banner view once its ad loads and takes it out of the layout when loading fails,
 * holding the client and the request it was built with.
 */
package app.vpn.config;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import net.alrolin.openvpn.OpenVPNClient;

public final class BannerAdListener extends AdListener {
    public final OpenVPNClient client;
    public final AdView adView;
    public final AdRequest request;

    @Override
    public final void onAdLoaded() {
        // The banner shows only once an ad has loaded.
        adView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        // GONE rather than INVISIBLE, so a banner whose ad failed takes no space in the layout.
        adView.setVisibility(View.GONE);
    }

    public BannerAdListener(OpenVPNClient client, AdView adView, AdRequest request) {
        this.client = client;
        this.adView = adView;
        this.request = request;
    }
}
