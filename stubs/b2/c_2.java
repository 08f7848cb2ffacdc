// Stand-in for the image loader's entry point (Glide): d(context) gives the request manager for a context.
// Images are fetched on one worker thread pool and delivered on the main thread.
package b2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class c_2 {

    private static c_2 instance;

    public final ExecutorService workers = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "ImageLoader");
        t.setDaemon(true);
        return t;
    });
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    private c_2() {
    }

    private static synchronized c_2 get() {
        if (instance == null) {
            instance = new c_2();
        }
        return instance;
    }

    // with(context)
    public static i_2 d(Context context) {
        return new i_2(get(), context);
    }
}
