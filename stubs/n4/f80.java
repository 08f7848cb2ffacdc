// Stand-in for the ad SDK's logger: b(message) logs at debug level.
package n4;

import android.util.Log;

public final class f80 {

    private f80() {
    }

    public static void b(String message) {
        Log.d("Ads", message);
    }
}
