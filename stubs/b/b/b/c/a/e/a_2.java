package b.b.b.c.a.e;

/**
 * Stand-in for the store's install-state listener, under the name the code knows.
 */
public interface a_2 {
    void a(Object state);
}
