package b.b.b.c.a.g;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Stand-in for the store's task executors, under the name the code knows: a runs on the main thread.
 */
public final class d {
    public static final Executor a = command -> new Handler(Looper.getMainLooper()).post(command);
}
