package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad network's banner view. There is no ad network here: a load is handed to the
 * interstitial stand-in's loader, so it always fails.
 */
public class AdView extends View {
    public final b.b.b.a.a.i loader;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loader = new b.b.b.a.a.i(context);
    }

    public void a(b.b.b.a.a.d request) {
        loader.b(request);
    }

    public void setAdListener(b.b.b.a.a.b_2 listener) {
        loader.c(listener);
    }
}
