/*
 * Stand-in for Volley's ParseError (a reply that cannot be read).
 */
package com.android.volley;

public class ParseError extends VolleyError {

    public ParseError(String message) {
        super(message);
    }
}
