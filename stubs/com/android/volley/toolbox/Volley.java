/*
 * Stand-in for Volley's Volley helper: newRequestQueue(context) makes a request queue.
 */
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

public final class Volley {

    private Volley() {
    }

    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue();
    }
}
