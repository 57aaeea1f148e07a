package app.matrimony;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import j1.o_2;

import k1.i_2;
import k1.p_2;

/**
 * Process-wide holder of one request queue and one image loader, both created on the first
 * getInstance call.
 */
public class ImageCache {

    private static ImageCache instance;
    private i_2 imageLoader;
    private static Context appContext;
    private o_2 requestQueue;

    private ImageCache(Context context) {
        appContext = context;
        requestQueue = getRequestQueue();

        imageLoader = new i_2(requestQueue, new i_2.a_2() {
            // LruCache counts entries by default, so this holds at most 20 bitmaps whatever their
            // size.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

        });
    }

    /**
     * Synchronized so concurrent first calls build only one instance. Only the context from that
     * first call is kept.
     */
    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache(context);
        }

        return instance;
    }

    public<T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().a(req);
    }

    public o_2 getRequestQueue() {
        if (requestQueue == null) {
            // Built from the application context, so the queue is tied to the application rather
            // than to the context passed in.
            requestQueue = p_2.a(appContext.getApplicationContext());
        }
        return requestQueue;
    }
}
