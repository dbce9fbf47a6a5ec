/*
 * Robolectric tests of the location screen and the plan screen: how many tabs CountryActivity
 * shows for free and subscribed users, how a premium pick is handled, where native ad rows fall in
 * CountryAdapter, and how GoogleServiceActivity and the country screen format plan prices.
 * Purchases and SKU details come from StandInStore; they and the ad last-shown time are reset
 * after each test, so each test starts unsubscribed with the ad window long past.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.StandInStore
import com.flyco.tablayout.CommonTabLayout
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import free.fast.unlimited.unblock.hotspot.vpn.free.ad.loader.AdStrategyManager
import free.fast.unlimited.unblock.hotspot.vpn.free.api.model.LocationInfo
import free.fast.unlimited.unblock.hotspot.vpn.free.ui.activity.CountryActivity
import free.fast.unlimited.unblock.hotspot.vpn.free.ui.activity.GoogleServiceActivity
import free.fast.unlimited.unblock.hotspot.vpn.free.ui.adapter.CountryAdapter
import free.fast.unlimited.unblock.hotspot.vpn.free.util.BillingManager
import free.fast.unlimited.unblock.hotspot.vpn.free.util.LocationRepository
import free.fast.unlimited.unblock.hotspot.vpn.free.util.PrefsUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CountryTest {
    private val app get() = App.getInstance()

    @After
    fun reset() {
        StandInStore.clear()
        AdStrategyManager.setLastShownTime(0)
    }

    /**
     * Builds, creates, starts and resumes an activity, then drains the main looper so posted work
     * is done before any assert.
     */
    private fun <T : Activity> launch(type: Class<T>): ActivityController<T> =
            Robolectric.buildActivity(type).setup().also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Puts one current, auto-renewing monthly purchase in the store and has BillingManager read
     * it, which marks the user subscribed.
     */
    private fun subscribe() {
        StandInStore.setPurchases("subs", """{"productId":"monthly.subscription","purchaseTime":${System.currentTimeMillis()},""" +
                """"purchaseState":0,"purchaseToken":"t","autoRenewing":true,"acknowledged":true}""")
        BillingManager.queryPurchases()
    }

    /**
     * Number of pager pages, also asserting that the tab bar has one child per page.
     */
    private fun Activity.pages() = requireViewById<ViewPager>(R.id.home_pop_vp).adapter!!.count
            .also { assertEquals(it, requireViewById<CommonTabLayout>(R.id.sliding_tabs).childCount) }

    @Test
    fun freeTabForFreeUsersFirstEightDaysThenWhereTheRemoteCountryListMatches() {
        // Seven days after first open is within the first eight days, so a free user sees two
        // tabs.
        PrefsUtil.setOpenFirstTime(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7), app)
        val early = launch(CountryActivity::class.java).get()
        assertEquals(2, early.pages())
        // Tabs and pager follow each other.
        val tabs = early.requireViewById<CommonTabLayout>(R.id.sliding_tabs)
        val pager = early.requireViewById<ViewPager>(R.id.home_pop_vp)
        tabs.getChildAt(1).performClick()
        assertEquals(1, pager.currentItem)
        pager.currentItem = 0
        assertEquals(0, tabs.currentTab)

        // Nine days in, the free tab depends on the remote country list.
        PrefsUtil.setOpenFirstTime(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(9), app)
        val late = launch(CountryActivity::class.java)
        assertEquals(2, late.get().pages()) // the default list "*" matches every country
        late.get().remoteConfig = object : FirebaseRemoteConfig() {
            override fun getString(key: String) = if (key == "free_location_country_list") "ZZ,YY" else super.getString(key)
        }
        // A new intent rebuilds the pages with the replaced config; neither listed entry matches,
        // so only one page remains.
        late.newIntent(Intent())
        assertEquals(1, late.get().pages())

        subscribe()
        val subscriber = launch(CountryActivity::class.java).get()
        assertEquals(1, subscriber.pages())
        // Subscribers also lose the upgrade banner above the list.
        assertEquals(View.GONE, subscriber.requireViewById<View>(R.id.layout_upgrade_serverlist).visibility)
    }

    /**
     * Clicks the first row of the list on page 0, then drains the looper so the click's results
     * can be read.
     */
    private fun clickFirstPremium(activity: Activity) {
        val fragment = (activity.requireViewById<ViewPager>(R.id.home_pop_vp).adapter as FragmentPagerAdapter).getItem(0)
        val list = fragment.requireView().requireViewById<RecyclerView>(R.id.country_recy)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun premiumPickIsBlockedForFreeUsersAndReturnedForSubscribers() {
        // Location 1 has 0 as its last argument and location 7 has 1; the returned locationId of 7
        // shows that page 0's first row is location 7.
        LocationRepository.updateLocations(listOf(LocationInfo(1, "Free", "us", 0), LocationInfo(7, "Tokyo", "jp", 1)))
        val free = launch(CountryActivity::class.java).get()
        clickFirstPremium(free)
        assertEquals(app.getString(R.string.paid_vpn), ShadowToast.getTextOfLatestToast())
        val started = shadowOf(free).nextStartedActivity
        assertEquals(GoogleServiceActivity::class.java.name, started.component!!.className)
        assertEquals("subscribe_from_country_list", started.getStringExtra("extra_source"))
        // A blocked pick opens the plans screen with its source extra but leaves this screen open.
        assertFalse(free.isFinishing)

        subscribe()
        val paid = launch(CountryActivity::class.java).get()
        clickFirstPremium(paid)
        assertEquals(Activity.RESULT_OK, shadowOf(paid).resultCode)
        val result = shadowOf(paid).resultIntent
        // A paid pick returns RESULT_OK with fast connection off and the chosen LocationInfo, then
        // finishes.
        assertFalse(result.getBooleanExtra("extra_is_fast_connection", true))
        assertEquals(7, result.getParcelableExtra<LocationInfo>("extra_user_choose_location_info")!!.locationId)
        assertTrue(paid.isFinishing)
    }

    @Test
    fun adRowFollowsEverySecondLocationOnlyWhereNativeAdsAreAllowedAndTheListIsFree() {
        val activity = launch(CountryActivity::class.java).get()
        // Five free locations: ad rows (view type 0) follow every second location, at positions 2
        // and 5, giving 7 items.
        val free = (1..5).map { LocationInfo(it, "L$it", "x", 0) }
        fun adRows(list: List<LocationInfo>) = CountryAdapter(activity, list, 0) {}
                .let { a -> (0 until a.itemCount).filter { a.getItemViewType(it) == 0 } to a.itemCount }
        assertEquals(listOf(2, 5) to 7, adRows(free))
        // One location with 1 as its last argument in the list removes all ad rows.
        assertEquals(emptyList<Int>() to 6, adRows(listOf(LocationInfo(9, "P", "x", 1)) + free))
        // An ad shown lately leaves the strategy without native rows on this page.
        AdStrategyManager.setLastShownTime(System.currentTimeMillis())
        assertEquals(emptyList<Int>() to 5, adRows(free))
    }

    /**
     * SKU details JSON for a subscription priced in USD micro-units.
     */
    private fun sku(id: String, micros: Long) =
            """{"productId":"$id","type":"subs","price":"$micros","price_amount_micros":$micros,"price_currency_code":"USD"}"""

    private fun Activity.text(id: Int) = requireViewById<TextView>(id).text.toString()

    @Test
    fun plansShowPerMonthPricesAndDiscountsAgainstTheMonthlyPlan() {
        // No plan in the store: none is shown.
        val none = launch(GoogleServiceActivity::class.java).get()
        // With no SKU details, all three plan rows and the loading spinner stay hidden.
        listOf(R.id.layout_item_1, R.id.layout_item_2, R.id.layout_item_3, R.id.progres_loading)
                .forEach { assertEquals(View.GONE, none.requireViewById<View>(it).visibility) }

        // Real store amounts: 5.99 a month, 14.99 a quarter, 47.99 a year, shown in cents.
        StandInStore.setSkuDetails("subs", sku("monthly.subscription", 5_990_000),
                sku("quarterly.subscription", 14_990_000), sku("yearly.subscription", 47_990_000))
        val plans = launch(GoogleServiceActivity::class.java).get()
        // Yearly 47.99 / 12 shows as 4.00 a month and quarterly 14.99 / 3 as 5.00; savings against
        // 5.99 are cut to whole percent, so 33.2% shows 33 and 16.5% shows 16.
        assertEquals("USD 4.00/Month", plans.text(R.id.item_month))
        assertEquals("Save 33%", plans.text(R.id.item_rate))
        assertEquals("USD 5.00/Month", plans.text(R.id.item_month3))
        assertEquals("Save 16%", plans.text(R.id.item_rate3))
        assertEquals("USD 5.99/Month", plans.text(R.id.item_month2))

        // The country screen's price line puts the monthly price into the remote trial tip.
        val country = launch(CountryActivity::class.java).get()
        // The price in the tip is the monthly plan's, taken from the same SKU details.
        assertEquals("7-day free trial, then USD 5.99/month", country.text(R.id.content))
    }
}
