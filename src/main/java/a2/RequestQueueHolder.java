// The app's one Volley request queue (com.android.volley.RequestQueue, made by Volley.newRequestQueue),
// shared by every request the app sends.
package a2;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public final class RequestQueueHolder {

    /**
     * Replaced rather than reused when getInstance sees a different application context.
     */
    private static RequestQueueHolder instance;

    private final Context app;
    private final RequestQueue queue;

    private RequestQueueHolder(Context app) {
        this.app = app;
        queue = Volley.newRequestQueue(app);
    }

    // One queue per application: a new application (a restarted app) gets a new queue.
    public static synchronized RequestQueueHolder getInstance(Context context) {
        // The application context outlives activities, so the queue never holds the calling
        // activity; the given context is used only when it has no application context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.app != app) {
            if (instance != null) {
                // The old queue is stopped before its replacement is made, so its dispatcher
                // threads stop taking requests.
                instance.queue.stop();
            }
            instance = new RequestQueueHolder(app);
        }
        return instance;
    }

    /**
     * Volley runs the request on its own threads; the same request object is returned so the
     * caller can keep it, for example to cancel it.
     */
    public <T> Request<T> add(Request<T> request) {
        return queue.add(request);
    }
}
