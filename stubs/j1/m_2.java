/*
 * Stand-in for Volley's ParseError (a reply that cannot be read).
 */
package j1;

import com.android.volley.VolleyError;

public class m_2 extends VolleyError {

    public m_2(String message) {
        super(message);
    }
}
