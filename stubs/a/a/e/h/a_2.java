package a.a.e.h;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the AndroidX activity-result contract: it starts the request and turns the answer
 * into the callback's result.
 */
public abstract class a_2<I, O> {
    /**
     * Starts the request; returns the result at once when no request is needed, else null.
     */
    public abstract O a(Activity activity, I input, int requestCode, Bundle options);

    public abstract O c(int resultCode, Intent data);
}
