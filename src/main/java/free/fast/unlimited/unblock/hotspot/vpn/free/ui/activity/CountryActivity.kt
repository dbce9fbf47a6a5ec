/*
 * Shows a two-tab screen for choosing a server location: a fast tab always, and a free tab only
 * when showFreeTab allows it. A pager and a tab strip are kept in step by a listener on each.
 * onCreate loads billing products if none are cached, then fills a price line from the first
 * product and a remote-config template. onResume repeats that and hides the upgrade row for
 * subscribers. onNewIntent rebuilds the tabs, which is why setupTabs clears old page listeners
 * first.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener

import free.fast.unlimited.unblock.hotspot.vpn.free.App
import free.fast.unlimited.unblock.hotspot.vpn.free.R
import free.fast.unlimited.unblock.hotspot.vpn.free.ad.loader.AdLocation
import free.fast.unlimited.unblock.hotspot.vpn.free.ui.fragment.CountrySelectFragment
import free.fast.unlimited.unblock.hotspot.vpn.free.util.PrefsUtil
import free.fast.unlimited.unblock.hotspot.vpn.free.util.RegionUtils
import free.fast.unlimited.unblock.hotspot.vpn.free.util.SubscriptionManager
import free.fast.unlimited.unblock.hotspot.vpn.free.util.toPrice

import kotlinx.android.synthetic.main.pop_up_choose_country.*
import org.jetbrains.anko.startActivity

class CountryActivity : BaseActivity() {
    override fun getAdPlacement() = AdLocation.PAGE_SUB
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pop_up_choose_country)
        // The price needs the product list. When it is empty, showPrice runs as the success
        // callback of loadBillingProducts. The failure callback does nothing, so the price line
        // keeps its layout text.
        if (SubscriptionManager.googleServices.isEmpty()) {
            // Just for the result of price
            SubscriptionManager.loadBillingProducts(this, { showPrice() }, {})
        } else {
            showPrice()
        }

        layout_upgrade_serverlist.setOnClickListener {
            purchase("monthly.subscription")
            (application as App).analytics.logEvent("subscribe_from_country", Bundle())
        }
        layout_buy.setOnClickListener {
            // Subscribers return RESULT_OK with the fast-connection flag to the caller and close.
            // Everyone else is sent to the purchase screen.
            if (PrefsUtil.isSubscribed(this)) {
                val intent = Intent()
                intent.putExtra("extra_is_fast_connection", true)
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                startActivity<GoogleServiceActivity>("extra_source" to "subscribe_from_country")
            }
        }
        img_reload_server.setOnClickListener {
            startActivity<LoaderActivity>("extra_refresh" to true)
        }

        img_ad_show.setOnClickListener {
            logButtonTouch("Show Ad")
            showInterstitialIfReady()
        }

        img_close_server.setOnClickListener {
            this.finish()
        }
        setupTabs()
    }

    override fun onResume() {
        super.onResume()
        refreshUpgrade()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setupTabs()
    }

    private fun setupTabs() {
        val fragments = ArrayList<Fragment>()
        // fastConnection
        fragments.add(CountrySelectFragment.newInstance(true, connectedLocationId))
        // The free tab is added only when this returns true, and the same check below decides its
        // title, so both must agree or the pager and tab strip get different counts.
        if (showFreeTab()) {
            fragments.add(CountrySelectFragment.newInstance(false, connectedLocationId))
        }

        // Each call builds a new adapter over the fragment list just made. Both pages receive the
        // same connectedLocationId.
        home_pop_vp.adapter = TabPagerAdapter(supportFragmentManager, fragments)
        val titles = ArrayList<CustomTabEntity>()
        titles.add(TabItem(title = getString(R.string.fast_server)))
        if (showFreeTab()) {
            titles.add(TabItem(title = getString(R.string.free)))
        }
        sliding_tabs.setTabData(titles)
        sliding_tabs.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                home_pop_vp.setCurrentItem(position)
            }

            override fun onTabReselect(position: Int) {
            }
        })
        // Only the strip is reset to the first tab here. The pager's current item is not set by
        // this call.
        sliding_tabs.setCurrentTab(0)
        // Drops the listener of an earlier run, so each page change is handled once.
        home_pop_vp.clearOnPageChangeListeners()
        home_pop_vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPx: Int) {
            }

            override fun onPageSelected(position: Int) {
                // When the change came from onTabSelect, the strip already shows this position, so
                // the guard skips setting it again.
                if (sliding_tabs.currentTab != position) {
                    sliding_tabs.currentTab = position
                }
                // The pro sign image is reloaded on every page change, whichever tab is selected.
                picasso.load(R.drawable.sign_pro).into(img_sign_activity)
            }
        })
    }

    /**
     * Stays empty until a product exists. Once set, it keeps the last price even if the product
     * list later empties.
     */
    private var priceText = ""
    private fun showPrice() {
        if (SubscriptionManager.googleServices.isNotEmpty()) {
            val product = SubscriptionManager.googleServices[0]
            // Formats the first product's currency code and its price.toPrice() into the
            // month_lower string.
            priceText = getString(R.string.month_lower, product.price_currency_code,
                    product.price.toPrice())
        }
        if (priceText.isNotEmpty()) {
            // The text changes only when both the price and the trial_tip template are non-empty.
            // The template gets priceText as its only format argument.
            if(remoteConfig.getString("trial_tip").isNotEmpty()){
                content.text = String.format(remoteConfig.getString("trial_tip"), priceText)
            }
        }
    }

    /**
     * Read lazily on first use and then cached. It defaults to 0 when the extra is absent, and a
     * later setupTabs from onNewIntent reuses the first value.
     */
    private val connectedLocationId by lazy {
        intent.getIntExtra("extra_connected_location_id", 0)
    }

    // The free tab is hidden for subscribers; after eight days from the first open it
    // is shown only where the remote country list matches.
    private fun showFreeTab(): Boolean {
        if (PrefsUtil.isSubscribed(this)) {
            return false
        }

        // The window is 8 × 24 × 3600 × 1000 = 691,200,000 ms. For example, a first open nine days
        // ago passes this check, and the remote country list decides.
        if (System.currentTimeMillis() - PrefsUtil.getOpenFirstTime(this) >= 8 * 24 * 3600 * 1000L) {
            val data = remoteConfig.getString("free_location_country_list")
            return RegionUtils.isCountryCodeMatch(data)
        }
        // Within the first eight days, non-subscribers always see the free tab.
        return true
    }

    private fun refreshUpgrade() {
        showPrice()
        // Runs on every onResume, so a subscription made elsewhere hides the row when the user
        // returns.
        layout_upgrade_serverlist.visibility = if (PrefsUtil.isSubscribed(this)) View.GONE else View.VISIBLE
    }

    override fun isInterstitialEnabled(): Boolean = false

    /**
     * Pages map one-to-one to the list, so getCount must match the number of titles given to the
     * strip.
     */
    class TabPagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment = fragments[position]

        override fun getCount(): Int = fragments.size
    }

    /**
     * Icons default to 0, and setupTabs passes only titles.
     */
    class TabItem(private val title: String, private val selectedIcon: Int = 0, private val unSelectedIcon: Int = 0) : CustomTabEntity {

        override fun getTabTitle(): String = title

        override fun getTabSelectedIcon(): Int = selectedIcon

        override fun getTabUnselectedIcon(): Int = unSelectedIcon
    }
}
