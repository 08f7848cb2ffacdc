// Stand-in for the app store library's update options (AppUpdateOptions): c(type) for type 0 (flexible) or
// 1 (immediate).
package b6;

public final class c_2 {

    public final int a;

    private c_2(int type) {
        this.a = type;
    }

    public static c_2 c(int type) {
        return new c_2(type);
    }
}
