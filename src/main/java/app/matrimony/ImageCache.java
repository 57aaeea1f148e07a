/*
 * Process-wide singleton holding one Volley RequestQueue and an ImageLoader built on it.
 * getInstance creates it on the first call with the given context, and later calls ignore their
 * context. The queue is created lazily from the application context. addToRequestQueue goes
 * through that getter, so the queue exists before any request is added.
 */
package app.matrimony;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class ImageCache {

    private static ImageCache instance;
    private ImageLoader imageLoader;
    private static Context appContext;
    private RequestQueue requestQueue;

    private ImageCache(Context context) {
        appContext = context;
        requestQueue = getRequestQueue();

        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

        });
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache(context);
        }

        return instance;
    }

    public<T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }
}
