// Stand-in for the ad network's SDK, an ad service that is not rebuilt here: the reward a rewarded ad gives.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
