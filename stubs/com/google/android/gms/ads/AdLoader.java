// Stand-in for the ad network's SDK, an ad service that is not rebuilt here: loads native ads for one ad unit.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final String adUnitId;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener;
    private final AdListener adListener;
    /** Ads of the running requests not handed over yet. */
    private int pending;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        adLoadedListener = builder.adLoadedListener;
        adListener = builder.adListener;
    }

    public void loadAd(AdRequest request) {
        loadAds(request, 1);
    }

    /** Hands over count ads one by one, or fails the request once when nothing fills it. */
    public void loadAds(AdRequest request, int count) {
        pending += count;
        // Nothing is fetched here: only the fill flag decides the outcome, where the SDK asks the
        // ad network.
        if (!AdRequest.fill) {
            AdRequest.deliver(() -> {
                pending -= count;
                adListener.onAdFailedToLoad(new LoadAdError());
            });
            return;
        }
        for (int i = 0; i < count; i++) {
            AdRequest.deliver(() -> {
                pending--;
                adLoadedListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd(adUnitId));
            });
        }
    }

    /** True until the last ad of the running requests has been handed over. */
    public boolean isLoading() {
        return pending > 0;
    }

    public static class Builder {
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            adLoadedListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        /**
         * The options are dropped here, while the SDK applies them to the native ads it requests.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
