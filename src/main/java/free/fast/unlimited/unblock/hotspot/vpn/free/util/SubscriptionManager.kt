/*
 * Holds app-wide billing and native ad state in the companion object. loadBillingProducts turns
 * BillingManager's product details into the googleServices list. The two subscribe methods start
 * repeating timers that load a Facebook native ad first and fall back to AdMob, storing the newest
 * ad in shared fields. destroyAds disconnects billing, destroys held ads and stops both timers,
 * and resetBilling reconnects billing.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.util

import android.content.Context
import com.facebook.ads.NativeAd
import free.fast.unlimited.unblock.hotspot.vpn.free.R
import com.google.android.gms.ads.formats.UnifiedNativeAd
import free.fast.unlimited.unblock.hotspot.vpn.free.ad.loadFacebookNativeAd
import free.fast.unlimited.unblock.hotspot.vpn.free.ad.loadGoogleNativeAd
import free.fast.unlimited.unblock.hotspot.vpn.free.api.model.GoogleService
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class SubscriptionManager {

    companion object Loader {

        @JvmField
        var adMobNativeLarge: UnifiedNativeAd? = null
        @JvmField
        var facebookNativeLarge: NativeAd? = null

        @JvmField
        var adMobNativeHome: UnifiedNativeAd? = null
        @JvmField
        var facebookNativeHome: NativeAd? = null

        /**
         * The running timers are kept so a new subscribe call or destroyAds can stop them.
         */
        private var largeAdSubscription: Subscription? = null
        private var homeAdSubscription: Subscription? = null

        @JvmStatic
        fun resetBilling() {
            BillingManager.connect()
        }

        @JvmStatic
        fun destroyAds() {
            BillingManager.disconnect()

            adMobNativeLarge?.destroy()
            facebookNativeLarge?.destroy()
            // The timer is stopped only if it is still active.
            largeAdSubscription?.run { if (!isUnsubscribed) unsubscribe() }

            adMobNativeHome?.destroy()
            facebookNativeHome?.destroy()
            homeAdSubscription?.run { if (!isUnsubscribed) unsubscribe() }
        }

        private val googleServicesBacking = mutableListOf<GoogleService>()
        /**
         * Read-only view of the backing list, rebuilt on each successful product query.
         */
        @JvmField
        val googleServices: List<GoogleService> = googleServicesBacking

        @JvmStatic
        fun loadBillingProducts(context: Context, successListener: () -> Unit, failureListener: () -> Unit) {

            BillingManager.querySkuDetails(
                {
                    // The list is cleared first so repeated queries do not add duplicate plans.
                    googleServicesBacking.clear()

                    val combined = BillingManager.skuDetailsView

                    // Each plan is added only if its key is present, in monthly, quarterly, yearly
                    // order; if only the yearly key exists, the list has one entry.
                    val monthlyDetails = combined["monthly.subscription"]
                    if (monthlyDetails != null) {
                        val monthText = context.getString(R.string.one_month)
                        // The price is passed in micros, so 4990000 means 4.99 in the given
                        // currency.
                        googleServicesBacking.add(GoogleService(monthText, monthlyDetails.priceAmountMicros, monthlyDetails.priceCurrencyCode))
                    }

                    val threeMonthDetails = combined["quarterly.subscription"]
                    if (threeMonthDetails != null) {
                        val threeMonthText = context.getString(R.string.three_month)
                        googleServicesBacking.add(GoogleService(threeMonthText, threeMonthDetails.priceAmountMicros, threeMonthDetails.priceCurrencyCode))
                    }

                    val twelveMonthDetails = combined["yearly.subscription"]
                    if (twelveMonthDetails != null) {
                        val twelveMonthText = context.getString(R.string.twelve_month)
                        googleServicesBacking.add(GoogleService(twelveMonthText, twelveMonthDetails.priceAmountMicros, twelveMonthDetails.priceCurrencyCode))
                    }

                    // The success listener runs even if no key matched and the list is empty.
                    successListener()
                },
                failureListener
            )
        }

        /**
         * Both listeners default to no-ops, so callers can ignore the outcome.
         */
        @JvmStatic
        fun subscribeLargeAds(
            context: Context,
            successListener: () -> Unit = {},
            failureListener: (Int) -> Unit = {}
        ) {

            // The previous timer is cancelled so only one reload loop runs for the large slot.
            largeAdSubscription?.run { if (!isUnsubscribed) unsubscribe() }

            // Loads the native ad right away and then again every 50 minutes
            largeAdSubscription = Observable
                .interval(0, 50, TimeUnit.MINUTES)
                .subscribeOn(Schedulers.io())
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .onBackpressureLatest()
                .subscribe(
                    Action1<Long> {

                        // Ad loading runs on the main thread because of observeOn; the tick value
                        // is ignored.
                        context.loadFacebookNativeAd(
                            IDProvider.facebookNativeLarge(),
                            { ad ->
                                facebookNativeLarge?.destroy()
                                // Before replacing the Facebook ad, the previously held one is
                                // destroyed.
                                facebookNativeLarge = ad as NativeAd
                                successListener()
                            },
                            {
                                // AdMob is tried only after the Facebook load fails, and it uses a
                                // separate ad unit id.
                                context.loadGoogleNativeAd(
                                    IDProvider.adMobNativeDisconnect(),
                                    { ad ->
                                        adMobNativeLarge?.destroy()
                                        adMobNativeLarge = ad
                                        successListener()
                                    },
                                    {
                                        // Only the AdMob error code reaches the caller; the
                                        // Facebook failure is not reported.
                                        failureListener(it)
                                    }
                                )
                            },
                            false
                        )
                    },
                    object : Action1<Throwable> {
                        fun logError(e: Throwable) {
                            e.printStackTrace()
                        }

                        // In RxJava an error ends the stream, so after this runs no further
                        // reloads happen until the method is called again.
                        override fun call(t: Throwable) {
                            logError(t)
                        }
                    }
                )
        }

        /**
         * Works like subscribeLargeAds but fills the home fields and timer, and both listeners
         * must be supplied.
         */
        @JvmStatic
        fun subscribeHomeAds(
            context: Context,
            successListener: () -> Unit,
            failureListener: (Int) -> Unit
        ) {

            // The previous home timer is cancelled so repeated calls do not stack reload loops.
            homeAdSubscription?.run { if (!isUnsubscribed) unsubscribe() }

            // Loads the native ad right away and then again every 50 minutes
            homeAdSubscription = Observable
                .interval(0, 50, TimeUnit.MINUTES)
                .subscribeOn(Schedulers.io())
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .onBackpressureLatest()
                .subscribe(
                    Action1<Long> {

                        // The Facebook request uses the same id as the large slot, but its result
                        // is stored in facebookNativeHome.
                        context.loadFacebookNativeAd(
                            IDProvider.facebookNativeLarge(),
                            { ad ->
                                facebookNativeHome?.destroy()
                                facebookNativeHome = ad as NativeAd
                                successListener()
                            },
                            {
                                // The AdMob fallback uses the home ad unit id and replaces
                                // adMobNativeHome, destroying the old ad.
                                context.loadGoogleNativeAd(
                                    IDProvider.adMobNativeHomeHolder(),
                                    { ad ->
                                        adMobNativeHome?.destroy()
                                        adMobNativeHome = ad
                                        successListener()
                                    },
                                    { errorCode -> failureListener(errorCode) }
                                )
                            },
                            false
                        )
                    },
                    object : Action1<Throwable> {
                        fun logError(e: Throwable) {
                            e.printStackTrace()
                        }

                        // The error is logged and the home timer stops, so home ads no longer
                        // refresh.
                        override fun call(t: Throwable) {
                            logError(t)
                        }
                    }
                )
        }
    }
}
