package b.b.b.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad network's interstitial ad, under the name the code knows. There is no ad
 * network here: every load fails, reported on the main thread to the listener set by then.
 */
public class i {
    public static final int ERROR_CODE_NO_FILL = 3;
    public String adUnitId;
    public b_2 listener;

    public i(Context context) {
    }

    public void d(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void b(d request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null)
                listener.c(ERROR_CODE_NO_FILL);
        });
    }

    public void c(b_2 listener) {
        this.listener = listener;
    }

    /**
     * Whether an ad is loaded: never, here.
     */
    public boolean a() {
        return false;
    }

    /**
     * Shows the loaded ad; with none loaded there is nothing to show.
     */
    public void f() {
    }
}
