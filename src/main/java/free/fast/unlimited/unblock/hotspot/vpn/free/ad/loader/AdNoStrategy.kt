package free.fast.unlimited.unblock.hotspot.vpn.free.ad.loader

/**
 * Applies to VIP and ad-free users: no interstitial, banner or native ad.
 */
class AdNoStrategy : AdStrategy {

    override fun isInterstitial(location: AdLocation): Boolean {
        return false
    }

    /**
     * A rewarded ad may still be asked for anywhere.
     */
    override fun isRewarded(location: AdLocation): Boolean {
        return true
    }

    override fun isBanner(location: AdLocation): Boolean {
        return false
    }

    override fun isNative(location: AdLocation): Boolean {
        return false
    }


}
