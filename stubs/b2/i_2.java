// Stand-in for the image loader's request manager (RequestManager): i = the loader, j = the context;
// s = the options that decode a bitmap.
package b2;

import android.content.Context;

public final class i_2 {

    public static final x2.d_2 s = new x2.d_2();

    static {
        s.G = true;
    }

    public final c_2 i;
    public final Context j;

    i_2(c_2 loader, Context context) {
        this.i = loader;
        this.j = context;
    }
}
