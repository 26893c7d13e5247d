package b.b.b.a.a;

/**
 * Stand-in for the ad network's ad request, under the name the code knows.
 */
public class d {
    public static class a_2 {
        public d a() {
            return new d();
        }
    }
}
