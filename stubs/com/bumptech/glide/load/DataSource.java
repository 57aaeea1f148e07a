/*
 * Stand-in for Glide's DataSource: where an image came from (always downloaded here).
 */
package com.bumptech.glide.load;

public enum DataSource {
    REMOTE
}
