package b.b.b.a.a;

/**
 * Stand-in for the ad network's ad listener, under the name the code knows. Every callback does
 * nothing unless overridden.
 */
public abstract class b_2 {
    /**
     * The ad was closed.
     */
    public void a() {
    }

    /**
     * The ad was dismissed.
     */
    public void g() {
    }

    /**
     * The ad failed to load.
     */
    public void c(int errorCode) {
    }

    /**
     * The ad loaded.
     */
    public void d() {
    }
}
