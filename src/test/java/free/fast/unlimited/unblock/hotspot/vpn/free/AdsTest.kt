/*
 * Robolectric tests of the ad rules: how AdStrategyManager picks a strategy from two flags and the
 * time since an ad was last shown, how an activity's ad policy follows the subscription and rating
 * prefs, and how HelpActivity's ads behave when loads fail or a reward is asked for with none
 * ready. The shared last-shown time is set to 0 before each test, so each starts with the wait
 * since the last ad long past.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import org.robolectric.RobolectricTestRunner
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.reward.RewardedVideoAd
import free.fast.unlimited.unblock.hotspot.vpn.free.ad.AdActivity
import free.fast.unlimited.unblock.hotspot.vpn.free.ad.loader.AdLocation
import free.fast.unlimited.unblock.hotspot.vpn.free.ad.loader.AdStrategy
import free.fast.unlimited.unblock.hotspot.vpn.free.ad.loader.AdStrategyManager
import free.fast.unlimited.unblock.hotspot.vpn.free.ui.activity.HelpActivity
import free.fast.unlimited.unblock.hotspot.vpn.free.util.PrefsUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AdsTest {

    /**
     * One day in milliseconds, used to move the last-shown time back by whole days.
     */
    private val day = TimeUnit.DAYS.toMillis(1)

    @Before
    fun resetLastShown() = AdStrategyManager.setLastShownTime(0)

    /**
     * True when the strategy allows no interstitial, banner or native ad at any AdLocation.
     */
    private fun AdStrategy.showsNothing() =
        AdLocation.values().none { isInterstitial(it) || isBanner(it) || isNative(it) }

    @Test
    fun strategyDependsOnUserAndTimeSinceLastShown() {
        // An ad shown just now; a true value in either of the first two arguments gives a strategy
        // that shows nothing.
        AdStrategyManager.setLastShownTime(System.currentTimeMillis())
        assertTrue(AdStrategyManager.getStrategy(true, false).showsNothing())
        assertTrue(AdStrategyManager.getStrategy(false, true).showsNothing())

        // Inside the window: no interstitial on home and no banner on help.
        val less = AdStrategyManager.getStrategy(false, false)
        assertFalse(less.isInterstitial(AdLocation.PAGE_HOME) || less.isBanner(AdLocation.PAGE_HELP))

        // After it (10 days by default, or the days asked for): both.
        AdStrategyManager.setLastShownTime(System.currentTimeMillis() - 11 * day)
        // Eleven days back is past the default ten-day window but inside the twelve-day one passed
        // as the third argument, so only the default call allows the home interstitial.
        assertFalse(AdStrategyManager.getStrategy(false, false, 12).isInterstitial(AdLocation.PAGE_HOME))
        val more = AdStrategyManager.getStrategy(false, false)
        assertTrue(more.isInterstitial(AdLocation.PAGE_HOME) && more.isBanner(AdLocation.PAGE_HELP))
    }

    @Test
    fun serverListNativeRowsOnlyInMoreAdsStrategy() {
        // CountryAdapter adds native rows when getAdPolicy().isNative(PAGE_SUB).
        AdStrategyManager.setLastShownTime(System.currentTimeMillis())
        assertFalse(AdStrategyManager.getStrategy(false, false).isNative(AdLocation.PAGE_SUB))
        assertTrue(AdStrategyManager.getStrategy(false, false).isNative(AdLocation.PAGE_HOME))
        // A last-shown time of 0 is far outside any window, so the subscription page gets native
        // rows again.
        AdStrategyManager.setLastShownTime(0)
        assertTrue(AdStrategyManager.getStrategy(false, false).isNative(AdLocation.PAGE_SUB))
    }

    private fun launchHelp(): HelpActivity {
        // setup takes the activity through create, start and resume before the looper is advanced.
        val activity = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        // Facebook reports its failure on a short delayed post of the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return activity
    }

    /**
     * Reads the Lazy held in the private field named after the property plus $delegate, so a test
     * can check isInitialized without creating the ad.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> AdActivity.lazyAd(name: String): Lazy<T> =
        AdActivity::class.java.getDeclaredField("$name\$delegate").also { it.isAccessible = true }.get(this) as Lazy<T>

    @Test
    fun adPolicyFollowsSubscriptionAndRatingPrefs() {
        val activity = launchHelp()
        assertTrue(activity.getAdPolicy().isNative(AdLocation.PAGE_SUB))
        PrefsUtil.setSubscribed(activity, true)
        assertTrue(activity.getAdPolicy().showsNothing())
        PrefsUtil.setSubscribed(activity, false)
        PrefsUtil.setRewardedRateTime(activity, System.currentTimeMillis())
        assertTrue(activity.getAdPolicy().showsNothing())
    }

    @Test
    fun failedFacebookAdsFallBackToGoogleAndBannerSlotStaysHidden() {
        val activity = launchHelp()
        val content = activity.findViewById<ViewGroup>(R.id.contentFL)
        assertEquals(1, content.childCount)

        // Facebook failed at once: the Google interstitial and banner were asked for instead.
        val interstitial = activity.lazyAd<InterstitialAd>("interstitialAd")
        assertTrue(interstitial.isInitialized() && interstitial.value.isLoading)
        val adLayout = activity.findViewById<ViewGroup>(R.id.adLayout)
        assertTrue(adLayout.getChildAt(0) is AdView)
        // The banner's AdView is already in the layout, but the layout stays GONE while no ad has
        // loaded.
        assertEquals(View.GONE, adLayout.visibility)

        // Google fails after about a minute; nothing shows and nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertFalse(interstitial.value.isLoading || interstitial.value.isLoaded)
        assertEquals(View.GONE, adLayout.visibility)
    }

    @Test
    fun rewardRequestWithNoAdReadyShowsToastAndAsksAgain() {
        val activity = launchHelp()
        val rewarded = activity.lazyAd<RewardedVideoAd>("rewardedAd").value
        // Kept so the test can check that a reward request sets a new listener on the same
        // rewarded ad.
        val firstListener = rewarded.rewardedVideoAdListener

        activity.onRewardRequested()

        assertEquals(activity.getString(R.string.rewarded_ad_not_ready), ShadowToast.getTextOfLatestToast())
        assertNotSame(firstListener, rewarded.rewardedVideoAdListener)
    }
}
