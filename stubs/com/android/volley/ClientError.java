/*
 * Stand-in for Volley's ClientError (any other HTTP 4xx).
 */
package com.android.volley;

public class ClientError extends VolleyError {

    public ClientError(String message) {
        super(message);
    }
}
