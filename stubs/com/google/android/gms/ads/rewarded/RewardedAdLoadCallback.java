// Stand-in for the ad network's SDK, an ad service that is not rebuilt here: how a rewarded ad's load ends.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(LoadAdError error) {
    }
}
