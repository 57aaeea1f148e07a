/*
 * Stand-in for Glide's DrawableTransitionOptions; withCrossFade() is the cross-fade (here the image is set directly).
 */
package com.bumptech.glide.load.resource.drawable;

public class DrawableTransitionOptions {

    public static DrawableTransitionOptions withCrossFade() {
        return new DrawableTransitionOptions();
    }
}
