// Stand-in for the ad network's SDK, an ad service that is not rebuilt here: a failed load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
