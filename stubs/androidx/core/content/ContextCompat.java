// Stand-in for the support library's permission check (ContextCompat.checkSelfPermission).
package androidx.core.content;

import android.content.Context;

/**
 * Forwards a non-null permission name to the context's own permission check.
 */
public final class ContextCompat {

    private ContextCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission must be non-null");
        }
        return context.checkSelfPermission(permission);
    }
}
