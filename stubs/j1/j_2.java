/*
 * Stand-in for Volley's NetworkError (an I/O failure on the connection).
 */
package j1;

import com.android.volley.VolleyError;

public class j_2 extends VolleyError {

    public j_2(String message) {
        super(message);
    }
}
