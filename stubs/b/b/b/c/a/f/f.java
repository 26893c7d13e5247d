package b.b.b.c.a.f;

/**
 * Stand-in for the store's review manager, under the name the code knows.
 */
public class f {
    public f(j module) {
    }
}
