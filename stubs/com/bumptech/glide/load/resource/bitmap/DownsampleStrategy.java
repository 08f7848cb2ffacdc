// Stand-in for the image loader's downsample strategy (DownsampleStrategy): how much smaller than the source
// an image is decoded for a wanted width. AT_LEAST_WANTED_WIDTH (a descriptive name, not one of the
// library's own) keeps the decoded image at least as wide as wanted.
package com.bumptech.glide.load.resource.bitmap;

public abstract class DownsampleStrategy {

    public static final AtLeastWantedWidth AT_LEAST_WANTED_WIDTH = new AtLeastWantedWidth();

    // The power-of-two sample size to decode a source of srcWidth for wantedWidth (<= 0: full size).
    public abstract int sampleSize(int srcWidth, int wantedWidth);

    public static class AtLeastWantedWidth extends DownsampleStrategy {

        @Override
        public int sampleSize(int srcWidth, int wantedWidth) {
            int sample = 1;
            if (wantedWidth > 0) {
                while (srcWidth / (sample * 2) >= wantedWidth) {
                    sample *= 2;
                }
            }
            return sample;
        }
    }
}
