package a.a.e.h;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in for the AndroidX RequestPermission contract, under the name the code knows: a
 * permission already granted answers true at once.
 */
public final class c_2 extends a_2<String, Boolean> {
    @Override
    public Boolean a(Activity activity, String permission, int requestCode, Bundle options) {
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
            return true;
        activity.requestPermissions(new String[]{permission}, requestCode);
        return null;
    }

    @Override
    public Boolean c(int resultCode, Intent data) {
        return resultCode == Activity.RESULT_OK;
    }
}
