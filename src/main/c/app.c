/* The native library app: the ad unit ids and the privacy policy address of vpn.master.Native.App. */
#include <jni.h>

#define APP_STRING(name, value) \
    JNIEXPORT jstring JNICALL Java_vpn_master_Native_App_##name(JNIEnv *env, jclass cls) { \
        return (*env)->NewStringUTF(env, value); \
    }

APP_STRING(getBannerUnit, "vpn-master/native/main")
APP_STRING(getServerListBannerUnit, "vpn-master/native/server-list")
APP_STRING(getInterstitialUnit, "vpn-master/interstitial/connect")
APP_STRING(getRewardedAdUnit, "vpn-master/rewarded/premium")
APP_STRING(PrivacyPolicyLink, "https://vpn-master.example.org/privacy-policy")
