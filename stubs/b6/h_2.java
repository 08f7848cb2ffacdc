// Stand-in for the app store library's context holder: keeps the application context.
package b6;

import android.content.Context;

public final class h_2 {

    public final Context a;

    public h_2(Context context) {
        this.a = context;
    }
}
