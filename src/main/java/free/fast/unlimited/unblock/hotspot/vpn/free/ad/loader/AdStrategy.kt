/*
 * Per-location questions that every ad plan answers, letting callers test a format without knowing
 * which plan is active.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.ad.loader

interface AdStrategy {
    fun isInterstitial(location: AdLocation): Boolean
    fun isRewarded(location: AdLocation): Boolean
    /**
     * 是否是横幅广告
     */
    fun isBanner(location: AdLocation): Boolean
    /**
     * 是否是原生广告
     */
    fun isNative(location: AdLocation): Boolean
}
