/*
 * Maps each AdLocation to the ad formats allowed there, for the lighter ad plan that
 * AdStrategyManager returns when lastShownTime falls within the last `days` days. Each of the four
 * methods is a fixed table with no state, so results depend only on the location. Compared with
 * AdMoreStrategy, it drops every interstitial and the help banner, and gives the subscription page
 * no native ad.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.ad.loader

class AdLessStrategy : AdStrategy {

    /**
     * Returns false for every location, so this strategy shows no interstitial.
     */
    override fun isInterstitial(location: AdLocation): Boolean {
        // Because this `when` is a return expression with no else branch, it must name every
        // AdLocation constant, so adding a constant stops the build until every strategy gives it
        // an answer.
        return when(location) {
            AdLocation.PAGE_LAUNCHER -> false
            AdLocation.PAGE_WELCOME -> false
            AdLocation.PAGE_LOADING -> false
            AdLocation.PAGE_HOME -> false
            AdLocation.PAGE_SETTING -> false
            AdLocation.PAGE_HELP -> false
            AdLocation.DIALOG -> false
            AdLocation.PAGE_SUB -> false
            AdLocation.PAGE_IAP -> false
        }
    }

    /**
     * Every location returns true here, as in AdMoreStrategy and AdNoStrategy, so whether a
     * rewarded ad is allowed never depends on which strategy AdStrategyManager picks.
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
     * No location has a banner here, unlike AdMoreStrategy where PAGE_HELP does.
     */
    override fun isBanner(location: AdLocation): Boolean {
        return when(location) {
            AdLocation.PAGE_LAUNCHER -> false
            AdLocation.PAGE_WELCOME -> false
            AdLocation.PAGE_LOADING -> false
            AdLocation.PAGE_HOME -> false
            AdLocation.PAGE_SETTING -> false
            AdLocation.PAGE_HELP -> false
            AdLocation.DIALOG -> false
            AdLocation.PAGE_SUB -> false
            AdLocation.PAGE_IAP -> false
        }
    }

    /**
     * Native ads only on loading, home, settings, help and dialog; launcher, welcome,
     * subscription and purchase pages get none.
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
            AdLocation.PAGE_SUB -> false
            AdLocation.PAGE_IAP -> false
        }
    }


}
