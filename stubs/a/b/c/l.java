package a.b.c;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AndroidX AppCompatActivity, under the name the code knows: a framework Activity
 * with the activity-result registry (p) and the delegate that sets the action bar (u).
 */
public class l extends Activity {
    private static final int FIRST_REQUEST_CODE = 1000;
    private final List<a.a.e.h.a_2<?, ?>> contracts = new ArrayList<>();
    private final List<a.a.e.b_2> callbacks = new ArrayList<>();

    public final <I, O> a.a.e.c_2<I> p(final a.a.e.h.a_2<I, O> contract, final a.a.e.b_2 callback) {
        final int requestCode = FIRST_REQUEST_CODE + contracts.size();
        contracts.add(contract);
        callbacks.add(callback);
        return new a.a.e.c_2<I>() {
            @Override
            public void a(I input, Bundle options) {
                final O result = contract.a(l.this, input, requestCode, options);
                if (result != null)
                    callback.a(result);
            }
        };
    }

    public m u() {
        return new m(this);
    }

    private void dispatchResult(int requestCode, int resultCode, Intent data) {
        final int index = requestCode - FIRST_REQUEST_CODE;
        if (index >= 0 && index < contracts.size())
            callbacks.get(index).a(contracts.get(index).c(resultCode, data));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dispatchResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        final boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        dispatchResult(requestCode, granted ? RESULT_OK : RESULT_CANCELED, null);
    }
}
