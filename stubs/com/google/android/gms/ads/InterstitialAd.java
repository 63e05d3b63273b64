// Stand-in for the ad network's SDK, an ad service that is not rebuilt here: a full-screen ad, shown and
// closed at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.deliver(() -> {
            loaded = AdRequest.fill;
            if (!loaded) {
                listener.onAdFailedToLoad(new LoadAdError());
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            // This closes at once and never calls onAdOpened, while the SDK calls onAdClosed only
            // after the user dismisses the ad.
            AdRequest.deliver(listener::onAdClosed);
        }
    }
}
