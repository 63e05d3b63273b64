// Stand-in for the ad network's SDK, an ad service that is not rebuilt here: a rewarded ad, which the user
// watches to the end at once.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class RewardedAd {
    private boolean loaded;

    /**
     * The ad unit id is dropped here, while the SDK requests ads for it.
     */
    public RewardedAd(Context context, String adUnitId) {
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        AdRequest.deliver(() -> {
            loaded = AdRequest.fill;
            if (loaded) {
                callback.onRewardedAdLoaded();
            } else {
                callback.onRewardedAdFailedToLoad(new LoadAdError());
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Opened, then the reward earned, then closed. */
    public void show(Activity activity, RewardedAdCallback callback) {
        // The activity is ignored here, while the SDK presents the ad over it.
        loaded = false;
        AdRequest.deliver(() -> {
            callback.onRewardedAdOpened();
            callback.onUserEarnedReward(new RewardItem());
            callback.onRewardedAdClosed();
        });
    }
}
