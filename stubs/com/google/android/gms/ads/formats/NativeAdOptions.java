// Stand-in for the ad network's SDK, an ad service that is not rebuilt here: native ad options.
package com.google.android.gms.ads.formats;

public class NativeAdOptions {
    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
