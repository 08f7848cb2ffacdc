// Stand-in for the network library's queue access under its short name (Volley's Volley.newRequestQueue
// kept once per app): a(context) gives the app's one queue, a(request) adds a request to it.
package a2;

import android.content.Context;

import com.android.volley.Request;

public final class n_2 {

    private final RequestQueueHolder holder;

    private n_2(RequestQueueHolder holder) {
        this.holder = holder;
    }

    public static n_2 a(Context context) {
        return new n_2(RequestQueueHolder.getInstance(context));
    }

    public <T> Request<T> a(Request<T> request) {
        return holder.add(request);
    }
}
