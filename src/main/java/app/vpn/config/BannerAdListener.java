package app.vpn.config;

import android.view.View;

import com.google.android.gms.ads.AdView;

import net.alrolin.openvpn.OpenVPNClient;

public final class BannerAdListener extends b.b.b.a.a.b_2 {
    public final OpenVPNClient client;
    public final AdView adView;
    public final b.b.b.a.a.d request;

    @Override
    public final void d() {
        // The banner shows only once an ad has loaded.
        adView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void c(int errorCode) {
        adView.setVisibility(View.GONE);
    }

    public BannerAdListener(OpenVPNClient client, AdView adView, b.b.b.a.a.d request) {
        this.client = client;
        this.adView = adView;
        this.request = request;
    }
}
