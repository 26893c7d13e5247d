package com.google.android.gms.ads;

/**
 * Stand-in for the ad network's ad listener. Every callback does nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
