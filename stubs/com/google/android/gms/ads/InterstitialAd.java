package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad network's interstitial ad. There is no ad network here: every load fails,
 * reported on the main thread to the listener set by then.
 */
public class InterstitialAd {
    public String adUnitId;
    public AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * The request and adUnitId are ignored here, where the real ad uses both to fetch one.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null)
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Whether an ad is loaded: never, here.
     */
    public boolean isLoaded() {
        return false;
    }

    /**
     * Shows the loaded ad; with none loaded there is nothing to show.
     */
    public void show() {
    }
}
