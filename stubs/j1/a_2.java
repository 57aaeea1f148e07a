/*
 * Stand-in for Volley's AuthFailureError (HTTP 401 or 403).
 */
package j1;

import com.android.volley.VolleyError;

public class a_2 extends VolleyError {

    public a_2(String message) {
        super(message);
    }
}
