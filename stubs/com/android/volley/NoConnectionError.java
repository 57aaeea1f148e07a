/*
 * Stand-in for Volley's NoConnectionError (connection refused or unknown host).
 */
package com.android.volley;

public class NoConnectionError extends VolleyError {

    public NoConnectionError(String message) {
        super(message);
    }
}
