// Stand-in for the image loader's target (Target): what a load reports to. onStart/onStop/onDestroy:
// lifecycle; onLoadStarted(placeholder); getSize(callback) asks the target for its size; onResourceReady(resource)
// the loaded bitmap (no transition here); onLoadFailed(error drawable); onLoadCleared(placeholder);
// setRequest/getRequest; removeCallback() (here without the callback argument).
package com.bumptech.glide.request.target;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;

public interface Target<R> {

    void onStart();

    void removeCallback();

    void onLoadCleared(Drawable placeholder);

    void setRequest(Request request);

    void getSize(SizeReadyCallback sizeReady);

    void onStop();

    void onLoadFailed(Drawable errorDrawable);

    Request getRequest();

    void onLoadStarted(Drawable placeholder);

    /**
     * Takes any Object, where Glide's version takes the target's type parameter R.
     */
    void onResourceReady(Object resource);

    void onDestroy();
}
