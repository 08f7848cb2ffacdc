// Stand-in for the image loader's request options (RequestOptions): the transformation applied to the loaded
// bitmap (m), the downsample strategy, and G: the options are final, so a later change works on a copy.
package x2;

public class d_2 {

    public o2.g_2 transformation;
    public o2.i_2 downsample = o2.i_2.c;
    public boolean G;

    public d_2() {
    }

    private d_2 copy() {
        d_2 copy = new d_2();
        copy.transformation = transformation;
        copy.downsample = downsample;
        return copy;
    }

    // transform: these options with the transformation (a copy when these are final)
    public d_2 m(o2.g_2 transformation) {
        d_2 target = G ? copy() : this;
        target.transformation = transformation;
        return target;
    }

    // Merges other into a copy of these options: what other sets wins.
    public d_2 apply(d_2 other) {
        d_2 merged = copy();
        if (other.transformation != null) {
            merged.transformation = other.transformation;
        }
        if (other.downsample != null) {
            merged.downsample = other.downsample;
        }
        return merged;
    }
}
