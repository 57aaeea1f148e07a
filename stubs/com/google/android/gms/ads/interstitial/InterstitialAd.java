// Stands in for the mobile ads SDK's InterstitialAd. This host loads no ads, so none is ever made;
// the app only holds one, shows it and follows it with a callback.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;

import com.google.android.gms.ads.FullScreenContentCallback;

public abstract class InterstitialAd {
    public abstract void show(Activity activity);

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);
}
