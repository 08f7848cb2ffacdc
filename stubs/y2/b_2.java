// Stand-in for the image loader's size callback (SizeReadyCallback): the target reports the size to load
// for (the request behind it is an x2.f_2, whose p(width, height) takes it).
package y2;

public interface b_2 {
    void p(int width, int height);
}
