/*
 * Shows the subscription purchase screen and binds three plan rows to billing products. If
 * SubscriptionManager holds no products yet, they are loaded first; entries 2, 1 and 0 become the
 * yearly, quarterly and monthly rows, each priced against entry 0. Title, colors, benefit lines
 * and images come from the Firebase Remote Config values already active. A fetch starts at the end
 * of onCreate and activate is called in onDestroy, so newly fetched values do not change the views
 * already set on this screen. Tapping a row starts a purchase by product id and logs an analytics
 * event named by the source.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import free.fast.unlimited.unblock.hotspot.vpn.free.App
import free.fast.unlimited.unblock.hotspot.vpn.free.R
import free.fast.unlimited.unblock.hotspot.vpn.free.ad.loader.AdLocation
import free.fast.unlimited.unblock.hotspot.vpn.free.api.model.GoogleService
import free.fast.unlimited.unblock.hotspot.vpn.free.util.SubscriptionManager
import free.fast.unlimited.unblock.hotspot.vpn.free.util.toPrice
import kotlinx.android.synthetic.main.activity_google_service.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

class GoogleServiceActivity : BaseActivity() {
    /**
     * Read once from the "extra_source" intent extra, defaulting to "subscribe_from_menu"; every
     * plan click logs an analytics event with this string as the event name.
     */
    private val source by lazy {
        intent?.getStringExtra("extra_source")
            ?: "subscribe_from_menu"
    }

    override fun getAdPlacement() = AdLocation.PAGE_IAP
    override fun hasActionBar(): Boolean {
        return false
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_google_service)

        remoteConfig = FirebaseRemoteConfig.getInstance()

        // Products are loaded only when the shared list is empty, otherwise the cached list is
        // bound at once. Both callbacks hide the spinner; on failure a toast is shown and no rows
        // are bound.
        if (SubscriptionManager.googleServices.isEmpty()) {
            progres_loading.visibility = View.VISIBLE
            SubscriptionManager.loadBillingProducts(this@GoogleServiceActivity, {
                progres_loading.visibility = View.GONE
                bindPriceItems(SubscriptionManager.googleServices)
            }) {
                progres_loading.visibility = View.GONE
                Toast.makeText(this, R.string.can_not_reach_google, Toast.LENGTH_SHORT).show()
            }
        } else {
            bindPriceItems(SubscriptionManager.googleServices)
        }

        img_back.setOnClickListener { onBackPressed() }
        img_open_drawer.setOnClickListener { toggleDrawer() }
        img_ad_show.setOnClickListener {
            logButtonTouch("Show Ad")
            showInterstitialIfReady()
        }
        img_reload_server.setOnClickListener {
            startActivity<LoaderActivity>("extra_refresh" to false)
        }
        titleTv.text = remoteConfig.getString("iap_title")
        val title_color = remoteConfig.getString("iap_title_color")
        // A leading '#' is added when missing, so a stored value like "FF0000" is parsed as
        // "#FF0000".
        titleTv.textColor = Color.parseColor(if(title_color.startsWith("#")) title_color else "#$title_color")

        val color = Color.parseColor(remoteConfig.getString("iap_benefit_color").let{it -> if(it.startsWith("#")) it else "#$it"})
        benefit1Tv.textColor = color
        benefit2Tv.textColor = color
        benefit3Tv.textColor = color
        benefit4Tv.textColor = color

        benefit1Tv.text = remoteConfig.getString("iap_benefit1")
        benefit2Tv.text = remoteConfig.getString("iap_benefit2")
        benefit3Tv.text = remoteConfig.getString("iap_benefit3")
        benefit4Tv.text = remoteConfig.getString("iap_benefit4")
        bottomTv.text = remoteConfig.getString("iap_bottom_tip")
        // An empty value means no icon is loaded and the layout's own image stays.
        if (remoteConfig.getString("iap_icon").isNotEmpty()) {
            picasso.load(remoteConfig.getString("iap_icon")).placeholder(R.drawable.ic_king).into(iconIv)
        }
        if (remoteConfig.getString("iap_background").isNotEmpty()) {
            picasso.load(remoteConfig.getString("iap_background")).fit().centerCrop().into(bgIv)
        }
        // Failures from the fetch call are printed and otherwise ignored, so the screen stays
        // open.
        try {
            remoteConfig.fetch()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        loadFacebookInterstitial()
    }


    override fun onDestroy() {
        super.onDestroy()
        remoteConfig.activate()
    }

    /**
     * Binding requires at least three products and expects them ordered monthly, quarterly,
     * yearly; with fewer, nothing is bound. Entry 0's price is the monthly base for every
     * discount.
     */
    private fun bindPriceItems(googleServices: List<GoogleService>) {
        if (googleServices.size >= 3) {
            bindYearlyItem(googleServices[2], googleServices[0].price)
            bindQuarterlyItem(googleServices[1], googleServices[0].price)
            bindMonthlyItem(googleServices[0], googleServices[0].price)
        }
    }

    private fun loadFacebookInterstitial() {
    }

    private fun bindYearlyItem(service: GoogleService, currentPrice: Long) {
        layout_item_1.visibility = View.VISIBLE
        // Per-month figure for the yearly plan: a price of 60 shows as 5 per month.
        val price = (service.price.toFloat() / 12)
        item_month.text = getString(R.string.month, service.price_currency_code, price.toPrice())
        // Savings against paying monthly for twelve months: yearly 60 and monthly 10 gives 100 -
        // 6000/120 = 50, shown as "50".
        item_rate.text = getString(R.string.discount, (100 - service.price * 100f / (currentPrice * 12f)).toInt().toString())
        layout_item_1.setOnClickListener {
            // The product id is fixed here and does not come from the bound service.
            purchase("yearly.subscription")
            (application as App).analytics.logEvent(source, Bundle())
        }
    }

    private fun bindQuarterlyItem(service: GoogleService, currentPrice: Long) {
        layout_item_3.visibility = View.VISIBLE
        val price = (service.price.toFloat() / 3f)
        item_month3.text = getString(R.string.month, service.price_currency_code, price.toPrice())
        // Savings against three monthly payments: quarterly 24 and monthly 10 gives 100 - 2400/30
        // = 20.
        item_rate3.text = getString(R.string.discount, (100 - service.price * 100f / (currentPrice * 3f)).toInt().toString())
        layout_item_3.setOnClickListener {
            purchase("quarterly.subscription")
            (application as App).analytics.logEvent(source, Bundle())
        }
    }

    private fun bindMonthlyItem(service: GoogleService, currentPrice: Long) {
        layout_item_2.visibility = View.VISIBLE
        // currentPrice is entry 0's price, the same product as service, so the monthly row shows
        // no discount.
        item_month2.text = getString(R.string.month, service.price_currency_code, currentPrice.toPrice())
        layout_item_2.setOnClickListener {
            purchase("monthly.subscription")
            (application as App).analytics.logEvent(source, Bundle())
        }
    }
}
