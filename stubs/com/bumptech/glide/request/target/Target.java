/*
 * Stand-in for Glide's Target: where an image goes (the code only passes it through).
 */
package com.bumptech.glide.request.target;

public interface Target<R> {
}
