package b.b.b.c.a.f;

import android.content.Context;

/**
 * Stand-in for the store's review module, under the name the code knows.
 */
public class j {
    public j(Context context) {
    }
}
