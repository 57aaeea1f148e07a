/*
 * Stand-in for Glide's RequestOptions: placeholder, error drawable error(res), override size.
 */
package com.bumptech.glide.request;

import android.graphics.drawable.Drawable;

/**
 * apply() treats a null, zero or non-positive value as unset, so such values never overwrite;
 * Glide instead tracks which options were explicitly set.
 */
public class RequestOptions {

    protected Drawable placeholder;
    protected int errorId;
    protected int width;
    protected int height;

    public RequestOptions override(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public RequestOptions placeholder(Drawable placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public RequestOptions error(int errorId) {
        this.errorId = errorId;
        return this;
    }

    /** Takes over the options set on other. */
    public RequestOptions apply(RequestOptions other) {
        if (other.placeholder != null) {
            placeholder = other.placeholder;
        }
        if (other.errorId != 0) {
            errorId = other.errorId;
        }
        if (other.width > 0) {
            width = other.width;
            height = other.height;
        }
        return this;
    }
}
