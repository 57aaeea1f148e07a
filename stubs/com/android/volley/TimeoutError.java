/*
 * Stand-in for Volley's TimeoutError (connect or read timed out).
 */
package com.android.volley;

public class TimeoutError extends VolleyError {

    public TimeoutError(String message) {
        super(message);
    }
}
