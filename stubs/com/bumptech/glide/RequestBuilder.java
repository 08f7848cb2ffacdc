// Stand-in for the image loader's request builder (RequestBuilder): model (the image's URL), isModelSet,
// apply(options) adds options, into(target) starts the load into the target.
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.SingleRequest;
import com.bumptech.glide.request.target.Target;

public final class RequestBuilder<T> {

    public final Glide loader;
    public final RequestManager manager;
    public final Class<T> resourceClass;
    public final Context context;
    public Object model;
    public boolean isModelSet;
    private RequestOptions options = new RequestOptions();

    public RequestBuilder(Glide loader, RequestManager manager, Class<T> resourceClass, Context context) {
        this.loader = loader;
        this.manager = manager;
        this.resourceClass = resourceClass;
        this.context = context;
    }

    public RequestBuilder<T> apply(RequestOptions options) {
        this.options = this.options.apply(options);
        return this;
    }

    // into: a previous request of the target is cleared first.
    public Target<T> into(Target<T> target) {
        Request previous = target.getRequest();
        if (previous != null) {
            previous.clear();
        }
        // An unset model becomes null here and the load fails. The library's into throws
        // IllegalArgumentException when load() was never called.
        SingleRequest request = new SingleRequest(loader, isModelSet ? model : null, options, target);
        target.setRequest(request);
        request.begin();
        return target;
    }
}
