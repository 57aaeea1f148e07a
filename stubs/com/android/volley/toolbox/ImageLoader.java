/*
 * Stand-in for Volley's ImageLoader, built from a queue and a cache (ImageCache, which declares nothing).
 * The app only builds it; no image loads go through it.
 */
package com.android.volley.toolbox;

import com.android.volley.RequestQueue;

public class ImageLoader {

    private final RequestQueue queue;
    private final ImageCache cache;

    public ImageLoader(RequestQueue queue, ImageCache cache) {
        this.queue = queue;
        this.cache = cache;
    }

    public interface ImageCache {
    }
}
