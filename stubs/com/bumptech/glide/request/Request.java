// Stand-in for the image loader's request (Request): clear() stops it and drops its result.
package com.bumptech.glide.request;

/**
 * Only clear() here. The library's Request also has begin(), pause(), isRunning() and more.
 */
public interface Request {
    void clear();
}
