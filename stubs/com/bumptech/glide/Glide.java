// Stand-in for the image loader's entry point (Glide): with(context) gives the request manager for a context.
// Images are fetched on one worker thread pool and delivered on the main thread.
package com.bumptech.glide;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Glide {

    private static Glide instance;

    public final ExecutorService workers = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "ImageLoader");
        t.setDaemon(true);
        return t;
    });
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Glide() {
    }

    private static synchronized Glide get() {
        if (instance == null) {
            instance = new Glide();
        }
        return instance;
    }

    public static RequestManager with(Context context) {
        // Makes a new manager on every call, whereas the library reuses one per context's
        // lifecycle.
        return new RequestManager(get(), context);
    }
}
