/*
 * Stand-in for Glide's RequestManager: load(url) starts a request for a Drawable; clear(view) drops the
 * view's request, so an image still on its way is not set.
 */
package com.bumptech.glide;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class RequestManager {

    public RequestBuilder<Drawable> load(String url) {
        return new RequestBuilder<>(url);
    }

    public void clear(ImageView view) {
        RequestBuilder.clear(view);
    }
}
