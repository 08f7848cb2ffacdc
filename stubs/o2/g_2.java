// Stand-in for the image loader's bitmap transformation: scales a bitmap wider than the wanted width down to
// that width, keeping its aspect ratio; smaller bitmaps stay as they are.
package o2;

import android.graphics.Bitmap;

public class g_2 {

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
