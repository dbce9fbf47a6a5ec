package free.fast.unlimited.unblock.hotspot.vpn.free.ad.loader

/**
 * Per-location ad rules; the manager picks one implementation by user status and time since last
 * shown.
 */
interface AdStrategy {
    fun isBlocked(location: AdLocation): Boolean
    fun isAllowed(location: AdLocation): Boolean
    /**
     * 是否是奖励广告
     */
    fun isRewarded(location: AdLocation): Boolean
    /**
     * 是否是插屏广告
     */
    fun isInterstitial(location: AdLocation): Boolean
}
