// Stand-in for the image loader's downsample strategy (DownsampleStrategy): how much smaller than the source
// an image is decoded for a wanted width. c keeps the decoded image at least as wide as wanted.
package o2;

public abstract class i_2 {

    public static final a_2 c = new a_2();

    // The power-of-two sample size to decode a source of srcWidth for wantedWidth (<= 0: full size).
    public abstract int sampleSize(int srcWidth, int wantedWidth);

    public static class a_2 extends i_2 {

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
