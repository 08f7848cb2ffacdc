// Stand-in for the ad SDK's internal feature flag: a named flag with its value.
package n4;

public final class sp {

    public final String a;
    public final Object b;

    public sp(String name, Object value) {
        this.a = name;
        this.b = value;
    }
}
