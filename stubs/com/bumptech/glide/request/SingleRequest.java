// Stand-in for the image loader's single request (SingleRequest): begin() tells the target the load started
// and asks for its size; onSizeReady(width, height) fetches the image at the URL (URLConnection on a worker
// thread), decodes and transforms it, and delivers the bitmap to the target on the main thread
// (onResourceReady), or reports the failure (onLoadFailed).
package com.bumptech.glide.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public final class SingleRequest implements Request, SizeReadyCallback {

    private final Glide loader;
    private final Object model;
    private final RequestOptions options;
    private final Target<?> target;
    private volatile boolean cleared;
    private boolean started;

    public SingleRequest(Glide loader, Object model, RequestOptions options, Target<?> target) {
        this.loader = loader;
        this.model = model;
        this.options = options;
        this.target = target;
    }

    public void begin() {
        if (model == null) {
            target.onLoadFailed(null);
            return;
        }
        target.onLoadStarted(null);
        target.getSize(this);
    }

    @Override
    public void onSizeReady(final int width, final int height) {
        if (cleared || started) {
            return;
        }
        started = true;
        loader.workers.execute(() -> {
            Bitmap bitmap;
            try {
                bitmap = fetch(width, height);
            } catch (IOException | RuntimeException e) {
                Log.d("ImageLoader", "load failed: " + model + ": " + e);
                bitmap = null;
            }
            final Bitmap result = bitmap;
            loader.mainHandler.post(() -> {
                if (cleared) {
                    return;
                }
                if (result != null) {
                    target.onResourceReady(result);
                } else {
                    target.onLoadFailed(null);
                }
            });
        });
    }

    private Bitmap fetch(int width, int height) throws IOException {
        // No memory or disk cache here, so every request downloads and decodes again. The
        // library's Glide caches resources in memory and on disk.
        URLConnection connection = new URL(String.valueOf(model)).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        byte[] data;
        try {
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                if (code < 200 || code >= 300) {
                    throw new IOException("HTTP " + code);
                }
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                data = out.toByteArray();
            }
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        BitmapFactory.Options decode = new BitmapFactory.Options();
        if (options.downsample != null && bounds.outWidth > 0) {
            decode.inSampleSize = options.downsample.sampleSize(bounds.outWidth, width);
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decode);
        if (bitmap == null) {
            throw new IOException("not an image");
        }
        if (options.transformation != null) {
            bitmap = options.transformation.transform(bitmap, width, height);
        }
        return bitmap;
    }

    @Override
    public void clear() {
        cleared = true;
        // Every call notifies the target here, even a repeat. The library's clear() returns at
        // once when the request is already cleared.
        target.onLoadCleared(null);
    }
}
