package a.b.c;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

/**
 * Stand-in for the AndroidX AppCompatDelegate, under the name the code knows.
 */
public final class m {
    public final Activity activity;

    public m(Activity activity) {
        this.activity = activity;
    }

    /**
     * Sets the toolbar as the activity's action bar.
     */
    public void x(Toolbar toolbar) {
        activity.setActionBar(toolbar);
    }
}
