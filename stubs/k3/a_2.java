// Stands in for the mobile ads SDK's InterstitialAd. This host loads no ads, so none is ever made;
// the app only holds one and calls d(activity) to show it and b(callback) to follow it.
package k3;

import android.app.Activity;

import a3.l_2;

public abstract class a_2 {
    public abstract void d(Activity activity);

    public abstract void b(l_2 callback);
}
