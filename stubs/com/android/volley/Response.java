/*
 * Stand-in for Volley's Response: the two listener types a request reports to (on the main looper).
 */
package com.android.volley;

public final class Response {

    private Response() {
    }

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
