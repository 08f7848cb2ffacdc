// Stand-in for the image loader's request (Request): clear() stops it and drops its result.
package x2;

public interface a_2 {
    void clear();
}
