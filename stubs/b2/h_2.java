// Stand-in for the image loader's request builder (RequestBuilder): p = the model (the image's URL),
// q = the model is set, a(options) adds options, c(target) starts the load into the target.
package b2;

import android.content.Context;

public final class h_2<T> {

    public final c_2 loader;
    public final i_2 manager;
    public final Class<T> resourceClass;
    public final Context context;
    public Object p;
    public boolean q;
    private x2.d_2 options = new x2.d_2();

    public h_2(c_2 loader, i_2 manager, Class<T> resourceClass, Context context) {
        this.loader = loader;
        this.manager = manager;
        this.resourceClass = resourceClass;
        this.context = context;
    }

    // apply
    public h_2<T> a(x2.d_2 options) {
        this.options = this.options.apply(options);
        return this;
    }

    // into: a previous request of the target is cleared first.
    public y2.c_2<T> c(y2.c_2<T> target) {
        x2.a_2 previous = target.h();
        if (previous != null) {
            previous.clear();
        }
        x2.f_2 request = new x2.f_2(loader, q ? p : null, options, target);
        target.d(request);
        request.begin();
        return target;
    }
}
