package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad network's banner view. There is no ad network here: a load is handed to the
 * interstitial stand-in's loader, so it always fails.
 */
public class AdView extends View {
    public final InterstitialAd loader;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loader = new InterstitialAd(context);
    }

    /**
     * Always fails with no fill here, where the real view requests an ad.
     */
    public void loadAd(AdRequest request) {
        loader.loadAd(request);
    }

    public void setAdListener(AdListener listener) {
        loader.setAdListener(listener);
    }
}
