/*
 * Stand-in for Glide's DiskCacheStrategy (NONE is the one the code picks; nothing is cached here).
 */
package com.bumptech.glide.load.engine;

public class DiskCacheStrategy {

    public static final DiskCacheStrategy NONE = new DiskCacheStrategy();
}
