/*
 * Stand-in for Volley's ImageLoader, built from a queue and a cache (a_2, which declares nothing).
 * The app only builds it; no image loads go through it.
 */
package k1;

import j1.o_2;

public class i_2 {

    private final o_2 queue;
    private final a_2 cache;

    public i_2(o_2 queue, a_2 cache) {
        this.queue = queue;
        this.cache = cache;
    }

    public interface a_2 {
    }
}
