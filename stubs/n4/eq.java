// Stand-in for the ad SDK's flag registry: c(context) makes the flags readable (n3.o.d.c.a(flag) fails
// before it); I7 tells whether rewarded ads load on the SDK's background executor (off: they load from the
// calling main thread).
package n4;

import android.content.Context;

public final class eq {

    public static final sp I7 = new sp("rewarded_load_in_background", Boolean.FALSE);

    private static volatile boolean ready;

    private eq() {
    }

    public static void c(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        ready = true;
    }

    public static boolean isReady() {
        return ready;
    }
}
