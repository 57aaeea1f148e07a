/*
 * Stand-in for Volley's ServerError (HTTP 5xx).
 */
package j1;

import com.android.volley.VolleyError;

public class s_2 extends VolleyError {

    public s_2(String message) {
        super(message);
    }
}
