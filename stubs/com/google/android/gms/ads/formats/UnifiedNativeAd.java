// Stand-in for the ad network's SDK, an ad service that is not rebuilt here: a plain native ad built from its
// request: its headline names the ad unit; price and store are absent.
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.VideoController;

public class UnifiedNativeAd {
    private final String headline;

    public UnifiedNativeAd(String adUnitId) {
        headline = "Ad for " + adUnitId;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return "A plain ad of the stand-in ad network.";
    }

    public String getCallToAction() {
        return "Open";
    }

    public Image getIcon() {
        return new Image();
    }

    public String getPrice() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public Double getStarRating() {
        // Every ad gets a fixed 4.0 here, while the SDK returns the ad's own rating, or null when
        // it has none.
        return 4.0;
    }

    public String getAdvertiser() {
        return "Stand-in advertiser";
    }

    public VideoController getVideoController() {
        return new VideoController();
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    /** The icon: a solid orange square. */
    public static class Image {
        public Drawable getDrawable() {
            return new ColorDrawable(Color.rgb(255, 152, 0));
        }
    }
}
