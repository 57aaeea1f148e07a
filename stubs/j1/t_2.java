/*
 * Stand-in for Volley's TimeoutError (connect or read timed out).
 */
package j1;

import com.android.volley.VolleyError;

public class t_2 extends VolleyError {

    public t_2(String message) {
        super(message);
    }
}
