package a.a.e.h;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the AndroidX StartActivityForResult contract, under the name the code knows.
 */
public final class d extends a_2<Intent, a.a.e.a_2> {
    @Override
    public a.a.e.a_2 a(Activity activity, Intent input, int requestCode, Bundle options) {
        activity.startActivityForResult(input, requestCode, options);
        return null;
    }

    @Override
    public a.a.e.a_2 c(int resultCode, Intent data) {
        return new a.a.e.a_2(resultCode, data);
    }
}
