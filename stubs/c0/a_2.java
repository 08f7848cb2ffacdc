// Stand-in for the support library's permission request (ActivityCompat.requestPermissions).
package c0;

import android.app.Activity;

public final class a_2 {

    private a_2() {
    }

    public static void d(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
