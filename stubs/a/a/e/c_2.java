package a.a.e;

import android.os.Bundle;

/**
 * Stand-in for the AndroidX activity-result launcher, under the name the code knows.
 */
public abstract class c_2<I> {
    public abstract void a(I input, Bundle options);
}
