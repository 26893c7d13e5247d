package a.h.c;

import android.content.Context;

/**
 * Stand-in for the AndroidX ContextCompat, under the name the code knows.
 */
public final class a_2 {
    /**
     * A colour resource, or the default colour of a colour selector file.
     */
    public static int b(Context context, int id) {
        return context.getColor(id);
    }
}
