/*
 * Stand-in for Volley's AuthFailureError (HTTP 401 or 403).
 */
package com.android.volley;

public class AuthFailureError extends VolleyError {

    public AuthFailureError(String message) {
        super(message);
    }
}
