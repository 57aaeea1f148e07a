/*
 * Stand-in for Volley's NoConnectionError (connection refused or unknown host).
 */
package j1;

import com.android.volley.VolleyError;

public class l_2 extends VolleyError {

    public l_2(String message) {
        super(message);
    }
}
