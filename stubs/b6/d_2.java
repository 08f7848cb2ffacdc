// Stand-in for the app store library's factory holder: the one b6.e_2 of the app (made by its first caller).
package b6;

public final class d_2 {

    public static e_2 a;

    private d_2() {
    }
}
