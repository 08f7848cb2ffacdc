// Stand-in for the ad SDK's argument checks (Preconditions): g(value, message) fails on null, c(message)
// fails off the main thread.
package f4;

import android.os.Looper;

public final class m_2 {

    private m_2() {
    }

    public static <T> T g(T value, Object message) {
        if (value == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return value;
    }

    public static void c(String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(message);
        }
    }
}
