package b.b.b.c.a.g;

import java.util.concurrent.Executor;

/**
 * Stand-in for the store task's listener entry, under the name the code knows: a listener and the
 * executor it runs on.
 */
public class h {
    public final Executor executor;
    public final c listener;

    public h(Executor executor, c listener) {
        this.executor = executor;
        this.listener = listener;
    }
}
