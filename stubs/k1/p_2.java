/*
 * Stand-in for Volley's Volley helper: a(context) makes a request queue.
 */
package k1;

import android.content.Context;

import j1.o_2;

public final class p_2 {

    private p_2() {
    }

    public static o_2 a(Context context) {
        return new o_2();
    }
}
