/*
 * Stand-in for Volley's NetworkError (an I/O failure on the connection).
 */
package com.android.volley;

public class NetworkError extends VolleyError {

    public NetworkError(String message) {
        super(message);
    }
}
