// Stand-in for the ad SDK's switch flag: i tells whether the background-loading flag is consulted at all.
package n4;

public final class pr {

    public static final pr i = new pr(Boolean.TRUE);

    private final Object value;

    private pr(Object value) {
        this.value = value;
    }

    public Object e() {
        return value;
    }
}
