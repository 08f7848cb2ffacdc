// Stand-in for the image loader's bitmap transformation (a descriptive name, not one of the library's own):
// scales a bitmap wider than the wanted width down to that width, keeping its aspect ratio; smaller bitmaps
// stay as they are.
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;

public class ScaleDownToWidthTransformation {

    public Bitmap transform(Bitmap source, int wantedWidth, int wantedHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        if (wantedWidth <= 0 || width <= wantedWidth) {
            return source;
        }
        int newHeight = Math.max(1, (int) ((long) height * wantedWidth / width));
        return Bitmap.createScaledBitmap(source, wantedWidth, newHeight, true);
    }
}
