/*
 * Maps each AdLocation to the ad formats allowed there, for the heavier ad plan that
 * AdStrategyManager returns when neither VIP nor ad-free applies and lastShownTime is at least
 * `days` days old. Like the other strategies it holds no state. It answers per location in fixed
 * exhaustive `when` tables, and it adds interstitials, a help banner and a subscription-page
 * native ad to the lighter plan.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.ad.loader

class AdMoreStrategy : AdStrategy {

    /**
     * Home, settings and help show interstitials here, while AdLessStrategy shows none.
     */
    override fun isInterstitial(location: AdLocation): Boolean {
        return when(location) {
            AdLocation.PAGE_LAUNCHER -> false
            AdLocation.PAGE_WELCOME -> false
            AdLocation.PAGE_LOADING -> false
            // Interstitials are limited to home, settings and help, so launch, welcome, loading,
            // dialog, subscription and purchase flows are never interrupted by one.
            AdLocation.PAGE_HOME -> true
            AdLocation.PAGE_SETTING -> true
            AdLocation.PAGE_HELP -> true
            AdLocation.DIALOG -> false
            AdLocation.PAGE_SUB -> false
            AdLocation.PAGE_IAP -> false
        }
    }

    /**
     * This is identical to AdLessStrategy, so rewarded availability stays the same across all
     * plans.
     */
    override fun isRewarded(location: AdLocation): Boolean {
        return when(location) {
            AdLocation.PAGE_LAUNCHER -> true
            AdLocation.PAGE_WELCOME -> true
            AdLocation.PAGE_LOADING -> true
            AdLocation.PAGE_HOME -> true
            AdLocation.PAGE_SETTING -> true
            AdLocation.PAGE_HELP -> true
            AdLocation.DIALOG -> true
            AdLocation.PAGE_SUB -> true
            AdLocation.PAGE_IAP -> true
        }
    }

    /**
     * PAGE_HELP is the only location with a banner.
     */
    override fun isBanner(location: AdLocation): Boolean {
        return when(location) {
            AdLocation.PAGE_LAUNCHER -> false
            AdLocation.PAGE_WELCOME -> false
            AdLocation.PAGE_LOADING -> false
            AdLocation.PAGE_HOME -> false
            AdLocation.PAGE_SETTING -> false
            AdLocation.PAGE_HELP -> true
            AdLocation.DIALOG -> false
            AdLocation.PAGE_SUB -> false
            AdLocation.PAGE_IAP -> false
        }
    }

    /**
     * Differs from AdLessStrategy only at PAGE_SUB, which shows native ads here.
     */
    override fun isNative(location: AdLocation): Boolean {
        return when(location) {
            AdLocation.PAGE_LAUNCHER -> false
            AdLocation.PAGE_WELCOME -> false
            AdLocation.PAGE_LOADING -> true
            AdLocation.PAGE_HOME -> true
            AdLocation.PAGE_SETTING -> true
            AdLocation.PAGE_HELP -> true
            AdLocation.DIALOG -> true
            AdLocation.PAGE_SUB -> true
            AdLocation.PAGE_IAP -> false
        }
    }

}
