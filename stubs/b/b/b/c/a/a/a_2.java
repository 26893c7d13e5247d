package b.b.b.c.a.a;

/**
 * Stand-in for the store's app update info, under the name the code knows.
 */
public final class a_2 {
    public static final int UPDATE_AVAILABLE = 2;
    public final int availability;
    public final int installStatus;

    public a_2(int availability, int installStatus) {
        this.availability = availability;
        this.installStatus = installStatus;
    }

    /**
     * The update availability: 2 when an update is offered.
     */
    public int d() {
        return availability;
    }

    /**
     * The install status: 11 when an update is downloaded.
     */
    public int c() {
        return installStatus;
    }
}
