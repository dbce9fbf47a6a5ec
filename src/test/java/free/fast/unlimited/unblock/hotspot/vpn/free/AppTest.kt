/*
 * Robolectric tests of App's start-up and of how BillingManager turns the purchases held in
 * StandInStore into the subscribed pref. The store is cleared after each test so purchases do not
 * carry over.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free

import android.os.Looper
import com.android.billingclient.api.StandInStore
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import free.fast.unlimited.unblock.hotspot.vpn.free.crashlytics.CrashlyticsTree
import free.fast.unlimited.unblock.hotspot.vpn.free.util.BillingManager
import free.fast.unlimited.unblock.hotspot.vpn.free.util.IDProvider
import free.fast.unlimited.unblock.hotspot.vpn.free.util.PrefsUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import timber.log.Timber
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * Read on each use, so every access gets the current App instance.
     */
    private val app get() = App.getInstance()

    @After
    fun clearStore() = StandInStore.clear()

    @Test
    fun startRunsEveryStepAndLeavesAnUnpaidUser() {
        assertNotNull(app)
        assertNotNull(app.analytics)
        assertEquals("", IDProvider.adMobAppId())
        assertTrue(Timber.forest().any { it is CrashlyticsTree })

        // Runs the main-looper work queued during start before billing is queried.
        shadowOf(Looper.getMainLooper()).idle()
        BillingManager.queryPurchases()
        assertFalse(PrefsUtil.isSubscribed(app))
        assertTrue(BillingManager.skuDetailsView.isEmpty())

        // With no remote value fetched, the review country list reads as "*".
        assertEquals("*", FirebaseRemoteConfig.getInstance().getString("review_country_list"))
    }

    @Test
    fun latestPurchaseWinsAndExpiresAfterItsLengthUnlessRenewing() {
        shadowOf(Looper.getMainLooper()).idle()
        // days(n) is the time n days before now, used as a purchase time.
        val now = System.currentTimeMillis()
        val days = { n: Long -> now - TimeUnit.DAYS.toMillis(n) }

        // The older yearly plan would still run, but the newer monthly one has ended.
        StandInStore.setPurchases("subs", purchase("yearly.subscription", days(100), false), purchase("monthly.subscription", days(40), false))
        BillingManager.queryPurchases()
        assertFalse(PrefsUtil.isSubscribed(app))

        // The same 40-day-old monthly purchase keeps the user subscribed once it is auto-renewing.
        StandInStore.setPurchases("subs", purchase("monthly.subscription", days(40), true))
        BillingManager.queryPurchases()
        assertTrue(PrefsUtil.isSubscribed(app))

        StandInStore.setPurchases("subs", purchase("quarterly.subscription", days(10), false))
        BillingManager.queryPurchases()
        assertTrue(PrefsUtil.isSubscribed(app))
        // The stored subscription time is the purchase time of the plan that counted.
        assertEquals(days(10), PrefsUtil.getSubscriptionTime(app))

        StandInStore.setPurchases("subs", purchase("lifetime.subscription", days(1), true))
        BillingManager.queryPurchases()
        // A lifetime SKU, even renewing and one day old, leaves the user not subscribed.
        assertFalse(PrefsUtil.isSubscribed(app))
    }

    /**
     * Builds one purchase in the store's JSON form, purchased and acknowledged, with a token made
     * from the SKU.
     */
    private fun purchase(sku: String, time: Long, autoRenewing: Boolean) =
            """{"productId":"$sku","purchaseTime":$time,"purchaseState":0,"purchaseToken":"token-$sku","autoRenewing":$autoRenewing,"acknowledged":true}"""
}
