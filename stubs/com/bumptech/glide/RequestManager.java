// Stand-in for the image loader's request manager (RequestManager): glide = the loader, context = the context;
// DECODE_TYPE_BITMAP = the options that decode a bitmap.
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.request.RequestOptions;

public final class RequestManager {

    public static final RequestOptions DECODE_TYPE_BITMAP = new RequestOptions();

    static {
        // Holds no bitmap decode type here, only the lock, unlike the library's.
        DECODE_TYPE_BITMAP.isLocked = true;
    }

    public final Glide glide;
    public final Context context;

    RequestManager(Glide loader, Context context) {
        this.glide = loader;
        this.context = context;
    }
}
