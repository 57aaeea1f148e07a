// Stands in for the mobile ads SDK's entry point (MobileAds): initializing loads nothing and
// reports a status on the main looper. This host shows no ads.
package a3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import f3.b_2;
import f3.c_2;

public class o_2 {
    /** Initializes the SDK and calls the listener back. */
    public static void a(Context context, c_2 listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(new b_2()));
    }
}
