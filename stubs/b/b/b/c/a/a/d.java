package b.b.b.c.a.a;

/**
 * Stand-in for the store's in-app update component, under the name the code knows: f provides the
 * one update manager.
 */
public class d {
    public final Provider f;

    public interface Provider {
        Object a();
    }

    public d(i module) {
        final b_2 manager = new b_2(module.context);
        this.f = () -> manager;
    }
}
