// Stand-in for the ad network's SDK, an ad service that is not rebuilt here: what happens to a shown rewarded ad.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdError;

public abstract class RewardedAdCallback {
    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public abstract void onUserEarnedReward(RewardItem reward);

    public void onRewardedAdFailedToShow(AdError error) {
    }
}
