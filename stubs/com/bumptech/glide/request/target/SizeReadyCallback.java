// Stand-in for the image loader's size callback (SizeReadyCallback): the target reports the size to load
// for (the request behind it is a SingleRequest, whose onSizeReady(width, height) takes it).
package com.bumptech.glide.request.target;

public interface SizeReadyCallback {
    void onSizeReady(int width, int height);
}
