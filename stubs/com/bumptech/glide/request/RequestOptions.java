// Stand-in for the image loader's request options (RequestOptions): the transformation applied to the loaded
// bitmap (transform), the downsample strategy, and isLocked: the options are final, so a later change works on
// a copy.
package com.bumptech.glide.request;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.ScaleDownToWidthTransformation;

public class RequestOptions {

    public ScaleDownToWidthTransformation transformation;
    public DownsampleStrategy downsample = DownsampleStrategy.AT_LEAST_WANTED_WIDTH;
    public boolean isLocked;

    public RequestOptions() {
    }

    private RequestOptions copy() {
        RequestOptions copy = new RequestOptions();
        copy.transformation = transformation;
        copy.downsample = downsample;
        return copy;
    }

    // transform: these options with the transformation (a copy when these are final)
    public RequestOptions transform(ScaleDownToWidthTransformation transformation) {
        // Locked options hand back a changed copy here. The library's locked options throw
        // IllegalStateException on change unless auto-clone is on.
        RequestOptions target = isLocked ? copy() : this;
        target.transformation = transformation;
        return target;
    }

    // Merges other into a copy of these options: what other sets wins.
    public RequestOptions apply(RequestOptions other) {
        RequestOptions merged = copy();
        if (other.transformation != null) {
            merged.transformation = other.transformation;
        }
        if (other.downsample != null) {
            merged.downsample = other.downsample;
        }
        return merged;
    }
}
