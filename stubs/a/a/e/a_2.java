package a.a.e;

import android.content.Intent;

/**
 * Stand-in for the AndroidX activity result, under the name the code knows: the result code and
 * the data Intent.
 */
public final class a_2 {
    public final int b_4;
    public final Intent c;

    public a_2(int resultCode, Intent data) {
        this.b_4 = resultCode;
        this.c = data;
    }
}
