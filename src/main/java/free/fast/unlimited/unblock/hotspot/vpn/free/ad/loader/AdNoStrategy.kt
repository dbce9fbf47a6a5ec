package free.fast.unlimited.unblock.hotspot.vpn.free.ad.loader

/**
 * Applies to VIP and ad-free users: nothing blocked, nothing rewarded or interstitial.
 */
class AdNoStrategy : AdStrategy {

    override fun isBlocked(location: AdLocation): Boolean {
        return false
    }

    /**
     * Allowed everywhere, but with no ad type set it yields no ad.
     */
    override fun isAllowed(location: AdLocation): Boolean {
        return true
    }

    override fun isRewarded(location: AdLocation): Boolean {
        return false
    }

    override fun isInterstitial(location: AdLocation): Boolean {
        return false
    }


}
