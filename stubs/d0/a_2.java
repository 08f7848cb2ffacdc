// Stand-in for the support library's permission check (ContextCompat.checkSelfPermission).
package d0;

import android.content.Context;

public final class a_2 {

    private a_2() {
    }

    public static int a(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission must be non-null");
        }
        return context.checkSelfPermission(permission);
    }
}
