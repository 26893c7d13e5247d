package b.b.b.c.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.play.core.install.InstallState;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the store's in-app update manager, under the name the code knows. It offers no app
 * update: only a test's own call sets availability or installStatus, or reports an install state.
 */
public class b_2 {
    public static int availability = 1;
    public static int installStatus = 0;
    public final Context context;
    public final List<b.b.b.c.a.e.a_2> listeners = new ArrayList<>();
    public boolean completed;

    public b_2(Context context) {
        this.context = context;
    }

    /**
     * The task that delivers the app update info.
     */
    public b.b.b.c.a.g.n b() {
        return new b.b.b.c.a.g.n(new a_2(availability, installStatus));
    }

    public void c(b.b.b.c.a.e.a_2 listener) {
        listeners.add(listener);
    }

    public void d(b.b.b.c.a.e.a_2 listener) {
        listeners.remove(listener);
    }

    /**
     * Completes a downloaded update.
     */
    public void a() {
        completed = true;
    }

    /**
     * Starts the update flow, an activity for result with the given request code, when the info
     * offers an update.
     */
    public boolean e(a_2 info, int updateType, Activity activity, int requestCode) {
        if (info.d() != a_2.UPDATE_AVAILABLE)
            return false;
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())), requestCode);
        return true;
    }

    public void reportInstallState(int status) {
        for (b.b.b.c.a.e.a_2 listener : listeners)
            listener.a(new InstallState(status));
    }
}
