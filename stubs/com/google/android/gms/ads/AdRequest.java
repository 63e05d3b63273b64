// Stand-in for the ad network's SDK, an ad service that is not rebuilt here: by default it answers
// every request as a network with no ad to give; fill, which only tests and tries set, makes it
// fill each request with a plain ad built from the request.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    /** Whether requests are filled. */
    public static boolean fill;

    /** Delivers an answer on the main thread, as a real load does. */
    public static void deliver(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
