/*
 * Static native calls with no Java body that hand the app its ad unit ids and privacy policy
 * address; calling one before the library loads throws UnsatisfiedLinkError.
 */
package vpn.master.Native;

/**
 * The ad unit ids and the privacy policy address, kept in the native library app
 * (src/main/c/app.c), which MainActivity loads before calling these.
 */
public class App {
    public static native String getBannerUnit();

    public static native String getServerListBannerUnit();

    public static native String getInterstitialUnit();

    public static native String getRewardedAdUnit();

    public static native String PrivacyPolicyLink();
}
