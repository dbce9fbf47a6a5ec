/*
 * Wraps a subclass's content view in a shared layout that holds an ad strip, and runs banner,
 * interstitial and rewarded ads through the activity lifecycle. setContentView puts the page into
 * pageLayout and calls initAds, which starts the rewarded load, the interstitial load and the
 * banner load. Interstitials try Facebook first and fall back to Google when the Facebook load
 * fails or its display returns false; banners fall back the same way. The interstitialPending flag
 * is shared by all interstitial paths: a load callback schedules a show only while the flag is
 * true, and it clears the flag when it does. Every show and load checks getAdPolicy for the
 * placement from getAdPlacement.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.ad

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.reward.RewardedVideoAd

import free.fast.unlimited.unblock.hotspot.vpn.free.R
import free.fast.unlimited.unblock.hotspot.vpn.free.ad.loader.AdLocation
import free.fast.unlimited.unblock.hotspot.vpn.free.ad.loader.AdStrategy
import free.fast.unlimited.unblock.hotspot.vpn.free.ad.loader.AdStrategyManager
import free.fast.unlimited.unblock.hotspot.vpn.free.util.IDProvider
import free.fast.unlimited.unblock.hotspot.vpn.free.util.PrefsUtil

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

import java.util.concurrent.TimeUnit

/**
 * Activities extending AdActivity get banner, interstitial and rewarded ads around their content. Interstitials
 * are loaded at start and again whenever the activity is restarted, and shown shortly after they have loaded.
 */
abstract class AdActivity : AppCompatActivity() {
    private val adSubscriptions: CompositeSubscription by lazy {
        CompositeSubscription()
    }

    /**
     * Inflated without a parent and installed as the activity's real content view in
     * setContentView, so a subclass's view always sits inside pageLayout.
     */
    private val rootLayout: RelativeLayout by lazy {
        layoutInflater.inflate(R.layout.activity_ad, null) as RelativeLayout
    }
    private val adLayout: LinearLayout by lazy {
        rootLayout.findViewById<LinearLayout>(R.id.adLayout)
    }
    private val pageLayout: FrameLayout by lazy {
        rootLayout.findViewById<FrameLayout>(R.id.contentFL)
    }
    /**
     * Set in requestRewardedAd and cleared by the first callback of loadAd; while it is true,
     * onRewardRequested treats the ad as not ready.
     */
    private var rewardLoading: Boolean = false
    /**
     * Starts true so the first interstitial load after initAds may schedule a show; onStop clears
     * it and onRestart sets it again along with a fresh load.
     */
    private var interstitialPending = true

    private val interstitialAd: InterstitialAd by lazy {
        createInterstitialAd(getGoogleInterstitialId())
    }
    private val facebookInterstitialAd: com.facebook.ads.InterstitialAd by lazy {
        createFBInterstitialAd(getFacebookInterstitialId())
    }
    private val bannerAd: AdView by lazy {
        createBannerAdView(IDProvider.adMobBanner())
    }
    private val facebookBannerAd: com.facebook.ads.AdView by lazy {
        createFBBannerAdView(IDProvider.facebookBanner())
    }
    private val rewardedAd: RewardedVideoAd by lazy {
        createRewardedAd()
    }

    abstract fun getGoogleInterstitialId(): String
    abstract fun getFacebookInterstitialId(): String
    abstract fun getAdPlacement(): AdLocation

    /**
     * Each call replaces the previous page view but also runs initAds again, so calling it twice
     * starts a second round of ad loads.
     */
    override fun setContentView(view: View) {
        pageLayout.removeAllViews()
        pageLayout.addView(view)
        super.setContentView(rootLayout)
        initAds()
    }

    override fun onResume() {
        super.onResume()
        bannerAd.resume()
        rewardedAd.resume(this)
    }

    override fun onPause() {
        super.onPause()
        bannerAd.pause()
        rewardedAd.pause(this)
    }

    /**
     * With the flag cleared while the activity is stopped, a load that finishes in the background
     * schedules no show.
     */
    override fun onStop() {
        super.onStop()
        interstitialPending = false
    }

    /**
     * The reload starts from Facebook; any show it leads to still needs getAdPolicy to allow
     * interstitials for this placement.
     */
    override fun onRestart() {
        super.onRestart()
        if (!interstitialPending) {
            interstitialPending = true
            loadFacebookInterstitial()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a delayed interstitial show that is still pending.
        adSubscriptions.unsubscribe()
        facebookBannerAd.destroy()
        bannerAd.destroy()
        rewardedAd.destroy(this)
        facebookInterstitialAd.destroy()
    }

    private fun initAds() {
        requestRewardedAd()
        maybeLoadInterstitial()
        maybeShowBanner()
    }

    private fun requestRewardedAd() {
        rewardLoading = true
        rewardedAd.loadAd(
                IDProvider.adMobRewardHome(),
                { rewardLoading = false },
                {},
                {}
        )
    }

    /**
     * The flag is forced true first so the chain can run even after onStop or an earlier show
     * cleared it. If neither display succeeds, the flag stays true and a Facebook reload starts,
     * so its load callback can schedule a show.
     */
    fun showInterstitialIfReady() {
        interstitialPending = true
        if (getAdPolicy().isInterstitial(getAdPlacement())) {
            if (interstitialPending && facebookInterstitialAd.display()) {
                interstitialPending = false
            } else if (interstitialPending && interstitialAd.display()) {
                interstitialPending = false
            } else {
                interstitialPending = true
                loadFacebookInterstitial()
            }
        }
    }

    private fun maybeLoadInterstitial() {
        if (isInterstitialEnabled()) {
            loadFacebookInterstitial()
        }
    }

    private fun loadFacebookInterstitial() {
        facebookInterstitialAd.loadAd(
                { scheduleFacebookInterstitialCheck() },
                {
                    interstitialPending = true
                    loadGoogleInterstitial()
                }
        )
    }

    /**
     * Runs from the Facebook load-success callback. The flag is cleared before the timer starts,
     * so another load callback that arrives within the delay does not schedule a second show.
     */
    private fun scheduleFacebookInterstitialCheck() {
        if (interstitialPending && getAdPolicy().isInterstitial(getAdPlacement())) {
            interstitialPending = false
            // Try to show the loaded interstitial after a 2 second delay.
            adSubscriptions.add(Observable.timer(2, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        if (!facebookInterstitialAd.display()) {
                            // It's possible no FB interstitial was loaded. The flag is set again so
                            // that the Google load can still schedule its show.
                            interstitialPending = true
                            loadGoogleInterstitial()
                        }
                    }, { }))
        }
    }

    /**
     * Reached from a Facebook load failure or from a Facebook display that returns false. The
     * empty second callback means nothing else is tried after this.
     */
    private fun loadGoogleInterstitial() {
        interstitialAd.loadAd(
                { scheduleGoogleInterstitialShow() },
                {}
        )
    }

    /**
     * A false result from display here is ignored, unlike on the Facebook path, so the chain ends
     * until the next reload.
     */
    private fun scheduleGoogleInterstitialShow() {
        if (interstitialPending && getAdPolicy().isInterstitial(getAdPlacement())) {
            interstitialPending = false
            // Try to show the loaded interstitial after a 2 second delay.
            adSubscriptions.add(Observable.timer(2, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ interstitialAd.display() }, { }))
        }
    }

    private fun maybeShowBanner() {
        if (getAdPolicy().isBanner(getAdPlacement())) {
            loadFacebookBanner()
        }
    }

    /**
     * The third callback falls back to the AdMob banner in the same adLayout.
     */
    private fun loadFacebookBanner() {
        facebookBannerAd.loadAd(adLayout, {}, { loadAdMobBanner() })
    }

    private fun loadAdMobBanner() {
        bannerAd.loadAd(adLayout, {}, {})
    }

    /**
     * Does nothing when the policy disallows rewarded ads here. While rewardLoading is true,
     * display is not called because of the short-circuit; that case and a false display both show
     * the toast and start a new load.
     */
    fun onRewardRequested() {
        if (!getAdPolicy().isRewarded(getAdPlacement())) return

        if (rewardLoading || !rewardedAd.display()) {
            Toast.makeText(this, getString(R.string.rewarded_ad_not_ready), Toast.LENGTH_SHORT).show()
            requestRewardedAd()
        }
    }

    /**
     * Subclasses can override this to skip the interstitial load in initAds.
     */
    open fun isInterstitialEnabled(): Boolean {
        return true
    }

    /**
     * Rebuilt from preferences on every call, so a change in subscription or rating state applies
     * at the next check without restarting the activity.
     */
    fun getAdPolicy(): AdStrategy =
            AdStrategyManager.getStrategy(PrefsUtil.isSubscribed(this), PrefsUtil.isRatedRecently(this))
}
