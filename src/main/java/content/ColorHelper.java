/*
 * Returns a context's color state list for a resource id through Context.getColorStateList, which
 * resolves it against the context's theme.
 */
package content;

import android.content.Context;
import android.content.res.ColorStateList;

public final class ColorHelper {

    public static ColorStateList colorStateList(Context context, int colorRes) {
        return context.getColorStateList(colorRes);
    }
}
