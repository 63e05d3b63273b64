// Stand-in for the ad network's SDK, an ad service that is not rebuilt here: the stand-in's ads have no video.
package com.google.android.gms.ads;

public class VideoController {
    public boolean hasVideoContent() {
        // This is always false here, while the SDK reports whether the ad has video.
        return false;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
