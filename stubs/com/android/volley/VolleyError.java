/*
 * Stand-in for Volley's VolleyError: a failed request. Its subclasses tell the kinds apart.
 */
package com.android.volley;

public class VolleyError extends Exception {

    public VolleyError(String message) {
        super(message);
    }
}
