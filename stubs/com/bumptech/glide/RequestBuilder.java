/*
 * Stand-in for Glide's RequestBuilder. into(view) shows the placeholder at once, downloads the image on
 * a worker thread (HttpURLConnection, BitmapFactory; backend.url honoured through backend.BackendUrl)
 * and on the main looper calls the listener and sets the image, or the error drawable on failure.
 * No caches here, so skipMemoryCache and diskCacheStrategy change nothing; transition,
 * centerCrop() and fitCenter() are taken but the image is set directly and scaled as the ImageView's scaleType says.
 */
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

import backend.BackendUrl;

/**
 * Each into() starts its own daemon thread and keeps no memory or disk cache, thread pool or
 * pausing. centerCrop, fitCenter, transition and the cache settings are accepted but ignored,
 * while Glide applies them. Listeners receive an empty Target rather than Glide's view target.
 */
public class RequestBuilder<T> extends RequestOptions {

    /** The latest request per view (main thread only), so a recycled view keeps only its newest image. */
    private static final Map<ImageView, RequestBuilder<?>> LATEST = new WeakHashMap<>();

    private final String url;
    private RequestListener<T> listener;

    RequestBuilder(String url) {
        this.url = url;
    }

    @Override
    public RequestBuilder<T> placeholder(Drawable placeholder) {
        super.placeholder(placeholder);
        return this;
    }

    @Override
    public RequestBuilder<T> apply(RequestOptions options) {
        super.apply(options);
        return this;
    }

    public RequestBuilder<T> listener(RequestListener<T> listener) {
        this.listener = listener;
        return this;
    }

    public RequestBuilder<T> transition(DrawableTransitionOptions options) {
        return this;
    }

    public RequestBuilder<T> skipMemoryCache(boolean skipMemoryCache) {
        return this;
    }

    public RequestBuilder<T> diskCacheStrategy(DiskCacheStrategy strategy) {
        return this;
    }

    public RequestBuilder<T> centerCrop() {
        return this;
    }

    public RequestBuilder<T> fitCenter() {
        return this;
    }

    /**
     * Glide throws when into() is called off the main thread; this stub does not check the calling
     * thread.
     */
    public void into(ImageView view) {
        if (placeholder != null) {
            view.setImageDrawable(placeholder);
        }
        LATEST.put(view, this);
        Handler main = new Handler(Looper.getMainLooper());
        Thread worker = new Thread(() -> {
            try {
                Drawable image = new BitmapDrawable(view.getResources(), fetch());
                main.post(() -> ready(view, image));
            } catch (Exception e) {
                main.post(() -> failed(view, new GlideException("Load failed for " + url + ": " + e)));
            }
        }, "glide-worker");
        worker.setDaemon(true);
        worker.start();
    }

    static void clear(ImageView view) {
        LATEST.remove(view);
    }

    private Bitmap fetch() throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(BackendUrl.resolve(url)).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(10000);
        if (c.getResponseCode() >= 400) {
            throw new IOException("HTTP " + c.getResponseCode());
        }
        Bitmap bitmap;
        try (InputStream in = c.getInputStream()) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("not an image");
        }
        float scale = width > 0 ? Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()) : 1;
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        return bitmap;
    }

    @SuppressWarnings("unchecked")
    private void ready(ImageView view, Drawable image) {
        if (LATEST.get(view) != this) {
            return;
        }
        if (listener == null || !listener.onResourceReady((T) image, url, new Target<T>() { }, DataSource.REMOTE, true)) {
            view.setImageDrawable(image);
        }
    }

    private void failed(ImageView view, GlideException error) {
        if (LATEST.get(view) != this) {
            return;
        }
        if ((listener == null || !listener.onLoadFailed(error, url, new Target<T>() { }, true)) && errorId != 0) {
            view.setImageResource(errorId);
        }
    }
}
