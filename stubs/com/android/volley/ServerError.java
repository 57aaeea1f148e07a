/*
 * Stand-in for Volley's ServerError (HTTP 5xx).
 */
package com.android.volley;

public class ServerError extends VolleyError {

    public ServerError(String message) {
        super(message);
    }
}
