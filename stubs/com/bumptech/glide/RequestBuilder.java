/*
 * Stand-in for Glide's RequestBuilder. into(view) shows the placeholder at once, downloads the image on
 * a worker thread (HttpURLConnection, BitmapFactory; backend.url honoured through backend.BackendUrl)
 * and on the main looper calls the listener and sets the image, or the error drawable on failure.
 * No caches here, so h0 (skip memory cache) and g (disk cache strategy) change nothing; transition,
 * c() and j() are taken but the image is set directly and scaled as the ImageView's scaleType says.
 */
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

import backend.BackendUrl;

public class RequestBuilder<T> extends RequestOptions {

    /** The latest request per view (main thread only), so a recycled view keeps only its newest image. */
    private static final Map<ImageView, RequestBuilder<?>> LATEST = new WeakHashMap<>();

    private final String url;
    private f2.f_2<T> listener;

    RequestBuilder(String url) {
        this.url = url;
    }

    @Override
    public RequestBuilder<T> X(Drawable placeholder) {
        super.X(placeholder);
        return this;
    }

    @Override
    public RequestBuilder<T> apply(RequestOptions options) {
        super.apply(options);
        return this;
    }

    public RequestBuilder<T> B0(f2.f_2<T> listener) {
        this.listener = listener;
        return this;
    }

    public RequestBuilder<T> transition(y1.d_2 options) {
        return this;
    }

    public RequestBuilder<T> h0(boolean skipMemoryCache) {
        return this;
    }

    public RequestBuilder<T> g(p1.j_2 strategy) {
        return this;
    }

    public RequestBuilder<T> c() {
        return this;
    }

    public RequestBuilder<T> j() {
        return this;
    }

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
                main.post(() -> failed(view, new p1.q_2("Load failed for " + url + ": " + e)));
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
        if (listener == null || !listener.b((T) image, url, new g2.h_2<T>() { }, n1.a_2.REMOTE, true)) {
            view.setImageDrawable(image);
        }
    }

    private void failed(ImageView view, p1.q_2 error) {
        if (LATEST.get(view) != this) {
            return;
        }
        if ((listener == null || !listener.a(error, url, new g2.h_2<T>() { }, true)) && errorId != 0) {
            view.setImageResource(errorId);
        }
    }
}
