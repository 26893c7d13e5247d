package b.b.b.c.a.a;

import android.content.Context;

/**
 * Stand-in for the store's in-app update module, under the name the code knows.
 */
public class i {
    public final Context context;

    public i(Context context) {
        this.context = context;
    }
}
