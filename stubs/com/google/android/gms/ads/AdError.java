// Stand-in for the ad network's SDK, an ad service that is not rebuilt here: an error.
package com.google.android.gms.ads;

public class AdError {
}
