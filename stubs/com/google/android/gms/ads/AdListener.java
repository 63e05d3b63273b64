// Stand-in for the ad network's SDK, an ad service that is not rebuilt here: what happens to an ad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
