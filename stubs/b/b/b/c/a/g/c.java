package b.b.b.c.a.g;

/**
 * Stand-in for the store task's success listener, under the name the code knows.
 */
public interface c {
    void a(Object result);
}
