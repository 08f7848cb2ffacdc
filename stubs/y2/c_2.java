// Stand-in for the image loader's target (Target): what a load reports to. a/f/onDestroy: lifecycle start,
// stop, destroy; i(placeholder) load started; e(callback) asks the target for its size; j(resource) the
// loaded bitmap; g(error drawable) the load failed; c(placeholder) the load was cleared; d/h set and get the
// request; b() the target is no longer used.
package y2;

import android.graphics.drawable.Drawable;

public interface c_2<R> {

    void a();

    void b();

    void c(Drawable placeholder);

    void d(x2.a_2 request);

    void e(b_2 sizeReady);

    void f();

    void g(Drawable errorDrawable);

    x2.a_2 h();

    void i(Drawable placeholder);

    void j(Object resource);

    void onDestroy();
}
