package b.b.b.c.a.g;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the store's task, under the name the code knows: d() delivers its result to every
 * listener added through b_4.
 */
public class n {
    public final Listeners b_4 = new Listeners();
    public final Object result;

    public n(Object result) {
        this.result = result;
    }

    public void d() {
        for (h entry : b_4.entries)
            entry.executor.execute(() -> entry.listener.a(result));
    }

    public static final class Listeners {
        public final List<h> entries = new ArrayList<>();

        public void a(h entry) {
            entries.add(entry);
        }
    }
}
