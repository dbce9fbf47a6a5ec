/*
 * Exposes string identifiers, each returned by a native JNI function; @JvmStatic lets Java call
 * them as static methods of IDProvider.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.util

object IDProvider {

    /**
     * Each call crosses into native code and nothing here caches the result; the native library
     * must be loaded first, or the call throws UnsatisfiedLinkError.
     */
    @JvmStatic
    external fun googleAnalytics(): String

    @JvmStatic
    external fun facebookInterstitial(): String

    @JvmStatic
    external fun facebookBanner(): String

    @JvmStatic
    external fun facebookNativeLarge(): String

    @JvmStatic
    external fun facebookNativeBanner(): String

    @JvmStatic
    external fun rsaPriKey(): String

    @JvmStatic
    external fun adMobAppId(): String

    @JvmStatic
    external fun adMobRewardHome(): String

    @JvmStatic
    external fun adMobInterstitialHome(): String

    @JvmStatic
    external fun adMobInterstitialHelp(): String

    @JvmStatic
    external fun adMobInterstitialSetting(): String

    @JvmStatic
    external fun adMobInterstitialDefault(): String

    @JvmStatic
    external fun adMobBanner(): String

    @JvmStatic
    external fun adMobNativeSetting(): String

    @JvmStatic
    external fun adMobNativeHomeHolder(): String

    @JvmStatic
    external fun adMobNativeDisconnect(): String

    @JvmStatic
    external fun adMobNativeCountryList(): String

}
