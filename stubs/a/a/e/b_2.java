package a.a.e;

/**
 * Stand-in for the AndroidX activity-result callback, under the name the code knows.
 */
public interface b_2 {
    void a(Object result);
}
