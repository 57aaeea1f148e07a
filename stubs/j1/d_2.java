/*
 * Stand-in for Volley's ClientError (any other HTTP 4xx).
 */
package j1;

import com.android.volley.VolleyError;

public class d_2 extends VolleyError {

    public d_2(String message) {
        super(message);
    }
}
