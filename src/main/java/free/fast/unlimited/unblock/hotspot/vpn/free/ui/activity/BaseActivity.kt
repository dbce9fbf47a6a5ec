/*
 * Gives the app's screens a shared base. It puts each subclass layout inside a drawer layout with
 * a toolbar and a menu list. It tracks screen views and button touches. It offers a rating dialog
 * and a quit dialog, and the quit dialog can hold a native ad. setupDrawer reads remoteConfig, so
 * onCreate must run before setContentView. The rating flow runs from showRatingDialog to
 * showRatingResult on each rating change, then to a timer that opens the store page, whose result
 * comes back in onActivityResult. The connection members keep the current server in the companion,
 * shared by all instances, and hold handler messages back while show_Pb fetches a server.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.ui.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Spanned
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.squareup.picasso.Picasso

import de.blinkt.openvpn.core.VpnStatus
import free.fast.unlimited.unblock.hotspot.vpn.free.App
import free.fast.unlimited.unblock.hotspot.vpn.free.R
import free.fast.unlimited.unblock.hotspot.vpn.free.ad.AdActivity
import free.fast.unlimited.unblock.hotspot.vpn.free.ad.display
import free.fast.unlimited.unblock.hotspot.vpn.free.ad.loader.AdLocation
import free.fast.unlimited.unblock.hotspot.vpn.free.api.VpnApiClient
import free.fast.unlimited.unblock.hotspot.vpn.free.api.model.Server
import free.fast.unlimited.unblock.hotspot.vpn.free.api.model.ServerRequestBody
import free.fast.unlimited.unblock.hotspot.vpn.free.model.DrawerItem
import free.fast.unlimited.unblock.hotspot.vpn.free.ui.adapter.DrawerAdapter
import free.fast.unlimited.unblock.hotspot.vpn.free.ui.view.RatingBarView
import free.fast.unlimited.unblock.hotspot.vpn.free.util.ActivityManager
import free.fast.unlimited.unblock.hotspot.vpn.free.util.ApiServiceFactory
import free.fast.unlimited.unblock.hotspot.vpn.free.util.BatteryUtil
import free.fast.unlimited.unblock.hotspot.vpn.free.util.BillingManager
import free.fast.unlimited.unblock.hotspot.vpn.free.util.DateUtil
import free.fast.unlimited.unblock.hotspot.vpn.free.util.DeviceUtil
import free.fast.unlimited.unblock.hotspot.vpn.free.util.FreeUtil
import free.fast.unlimited.unblock.hotspot.vpn.free.util.IDProvider
import free.fast.unlimited.unblock.hotspot.vpn.free.util.LocationRepository
import free.fast.unlimited.unblock.hotspot.vpn.free.util.PrefsUtil
import free.fast.unlimited.unblock.hotspot.vpn.free.util.RegionUtils
import free.fast.unlimited.unblock.hotspot.vpn.free.util.SubscriptionManager
import free.fast.unlimited.unblock.hotspot.vpn.free.util.VpnServerList
import free.fast.unlimited.unblock.hotspot.vpn.free.util.inflate
import free.fast.unlimited.unblock.hotspot.vpn.free.util.isEmptyText
import free.fast.unlimited.unblock.hotspot.vpn.free.util.PrefsUtil.isSubscribed
import free.fast.unlimited.unblock.hotspot.vpn.free.util.PrefsUtil.setRewardedRateTime
import free.fast.unlimited.unblock.hotspot.vpn.free.util.PrefsUtil.setSuggest

import org.jetbrains.anko.startActivity

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.Pair

/**
 * Subclasses choose their toolbar behaviour by overriding hasActionBar, showHomeAsUp and
 * showOptionsMenu, and supply their own layout through setContentView.
 */
abstract class BaseActivity : AdActivity() {

    /**
     * Each activity builds its own Picasso instance on first use and shuts it down in onDestroy.
     */
    val picasso: Picasso by lazy { Picasso.Builder(this).build() }
    /**
     * Root view inflated from activity_base with no parent; every view field below is looked up
     * inside it, so reading any of them inflates the root first.
     */
    private val fullLayout: DrawerLayout by lazy { layoutInflater.inflate(R.layout.activity_base, null) as DrawerLayout }
    /**
     * Its open state decides which branch toggleDrawer takes.
     */
    private val drawerLayout: DrawerLayout by lazy { fullLayout.findViewById<DrawerLayout>(R.id.activity_container) }
    /**
     * The sliding panel that toggleDrawer opens and closes and that closes after each menu tap.
     */
    private val drawerLl: LinearLayout by lazy { fullLayout.findViewById<LinearLayout>(R.id.id_linearlayout2) }
    private val imageOpen: ImageView by lazy { fullLayout.findViewById<ImageView>(R.id.img_open_drawlayout) }
    private val listView: ListView by lazy { drawerLl.findViewById<ListView>(R.id.listview) }
    private val signOutTv: TextView by lazy { drawerLl.findViewById<TextView>(R.id.tv_signout) }
    private val toolbar: Toolbar by lazy { fullLayout.findViewById<Toolbar>(R.id.toolbar) }
    /**
     * Receives the subclass layout as a child in setContentView.
     */
    private val activityContainer: FrameLayout by lazy { fullLayout.findViewById<FrameLayout>(R.id.activity_content) }

    /**
     * Collects the Rx subscriptions of server fetches and the store timer; onDestroy unsubscribes
     * them all, and any subscription added after that is unsubscribed at once, so late callbacks
     * do not reach a destroyed activity.
     */
    val subscriptions by lazy { CompositeSubscription() }

    /**
     * Filled by setupDrawer; list position maps straight to the click handler, so the insertion
     * order is the order shown.
     */
    private val drawerItems = ArrayList<DrawerItem>()

    /**
     * Assigned in onCreate; setupDrawer and showRatingDialog read review_country_list from it and
     * would throw if they ran before that.
     */
    lateinit var remoteConfig: FirebaseRemoteConfig

    /**
     * One dialog reused for every rating prompt; it is created on first use and its content is set
     * again on each show.
     */
    private val ratingDialog by lazy {
        AlertDialog.Builder(this).create()
    }

    /**
     * Reused the same way for each quit prompt from the drawer.
     */
    private val quitDialog by lazy {
        AlertDialog.Builder(this).create()
    }

    /**
     * Last value reported by the rating bar; reset to 5 on each show and compared with 4 in
     * showRatingResult.
     */
    private var rating = 5.0f
    /**
     * Views of the rating layout, looked up after it becomes the window content; they stay null
     * until the dialog is first shown.
     */
    private var suggestLayout: LinearLayout? = null
    private var goodJobText: TextView? = null

    /**
     * FirebaseApp is initialized before FirebaseRemoteConfig.getInstance, which needs a default
     * app, and large ads are subscribed as soon as the activity is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        com.google.firebase.FirebaseApp.initializeApp(this)
        subscribeAds()
        remoteConfig = FirebaseRemoteConfig.getInstance()
    }

    /**
     * Inflates the given layout into the drawer root's content frame, then sets the root as
     * content instead. The activity is registered with pageManager so the quit dialog's finishAll
     * can close it. The shared preferences editor is replaced by each activity that sets content.
     */
    override fun setContentView(layoutResID: Int) {
        pageManager.addActivity(this)
        prefsEditor = getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
        // The image in the root layout opens or closes the drawer.
        imageOpen.setOnClickListener { toggleDrawer() }
        setupDrawer(fullLayout)
        activityContainer.inflate(layoutResID, true)
        super.setContentView(fullLayout)
        toolbar.title = ""
        // Subclasses that return false from hasActionBar get the toolbar hidden rather than made
        // the support action bar.
        if (hasActionBar())
             setSupportActionBar(toolbar)
        else
            toolbar.visibility = View.GONE
        if (showHomeAsUp()) {
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setHomeButtonEnabled(true)
            }
        }
    }

    /**
     * These switches are read once, in setContentView; both default to true.
     */
    open fun hasActionBar(): Boolean {
        return true
    }

    open fun showHomeAsUp(): Boolean {
        return true
    }

    /**
     * Returned by onCreateOptionsMenu; false hides the menu even though it is inflated.
     */
    open val showOptionsMenu = true

    /**
     * Hands the product id to BillingManager, with this activity hosting the purchase flow.
     */
    protected fun purchase(sku: String) {
        BillingManager.launchPurchaseFlow(this, sku)
    }

    /**
     * On every resume, reports a screen view named after the concrete subclass to the analytics
     * tracker when App has one, and to Answers, then asks BillingManager for the current
     * purchases.
     */
    protected override fun onResume() {
        super.onResume()
        App.getInstance().tracker?.let {
            it.setScreenName(javaClass.simpleName)
            it.send(com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build())
        }
        Answers.getInstance().logCustom(CustomEvent("Viewed activity").putCustomAttribute("activity", javaClass.simpleName))
        BillingManager.queryPurchases()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses a showing rating or quit dialog so its window does not outlive the activity.
        if (ratingDialog.isShowing) ratingDialog.dismiss()
        if (quitDialog.isShowing) quitDialog.dismiss()
        // The Picasso instance belongs to this activity alone, so it is shut down with it;
        // subscriptions then cancels any pending fetch or store timer.
        picasso.shutdown()
        subscriptions.unsubscribe()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        // The menu is inflated in every case, but it is only shown when showOptionsMenu is true.
        return showOptionsMenu
    }

    /**
     * Home acts as back and actionRefresh starts LoaderActivity with extra_refresh false; both
     * count as handled, and other ids go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }

            R.id.actionRefresh -> {
                startActivity<LoaderActivity>("extra_refresh" to false)
            }

            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Public so subclasses can open or close the drawer from their own controls.
     */
    fun toggleDrawer() {
        if (drawerLayout.isDrawerOpen(drawerLl)) {
            drawerLayout.closeDrawer(drawerLl)
        } else {
            drawerLayout.openDrawer(drawerLl)
        }
    }

    /**
     * Builds the drawer list; each item pairs an icon and label with a click action that also logs
     * an analytics event. The upgrade item is added first, and only for users isSubscribed reports
     * as not subscribed. Rate us is added only under the same region checks that showRatingDialog
     * makes, so the item is not shown where the dialog would return at once.
     */
    private fun setupDrawer(drawer: DrawerLayout) {
        signOutTv.setOnClickListener { showQuitDialogWindow() }

        val appItem = DrawerItem(R.drawable.ic_app, getString(R.string.app_filter)) {
            startActivity<AppFilterActivity>()
            (application as App).analytics.logEvent("event_tools_apps", Bundle())
        }

        val rateUsItem = DrawerItem(R.drawable.ic_rate_us, getString(R.string.rate_us)) {
            // Passes showResult true so each rating change gives feedback right away; positive
            // stays false.
            showRatingDialog(true, getString(R.string.enjoy_us4))
            (application as App).analytics.logEvent("event_rate", Bundle())
        }
        val helpItem = DrawerItem(R.drawable.ic_help, getString(R.string.help)) {
            startActivity<HelpActivity>()
            (application as App).analytics.logEvent("event_help", Bundle())
        }
        val shareItem = DrawerItem(R.drawable.ic_share, getString(R.string.share)) {
            logButtonTouch("Share")
            // Plain-text share through the system send action.
            val intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text))
                type = "text/plain"
            }
            startActivity(intent)
            (application as App).analytics.logEvent("event_share", Bundle())
        }
        val settingItem = DrawerItem(R.drawable.ic_setting, getString(R.string.settings)) {
            logButtonTouch("Settings")
            startActivity<SettingActivity>()
            (application as App).analytics.logEvent("event_settings", Bundle())
        }

        // isSubscribed is read only when the drawer is built, so a later purchase leaves the
        // upgrade item in place until setupDrawer runs again.
        if (!isSubscribed(this)) {
            drawerItems.add(DrawerItem(R.drawable.ic_upgrade, getString(R.string.upgrade_plan)) {
                startActivity<GoogleServiceActivity>(Pair("extra_source", "subscribe_from_menu"))
                (application as App).analytics.logEvent("event_upgrade", Bundle())
            })
        }

        drawerItems.add(appItem)
        if (!RegionUtils.isIranTimeZone() && RegionUtils.isCountryCodeMatch(remoteConfig.getString("review_country_list")))
            drawerItems.add(rateUsItem)
        drawerItems.add(helpItem)
        drawerItems.add(shareItem)
        drawerItems.add(settingItem)

        // The adapter gets the same list and this activity's Picasso.
        listView.adapter = DrawerAdapter(this, drawerItems, picasso)
        // position indexes drawerItems directly, which holds because the adapter shows that same
        // list; the drawer closes after each action.
        listView.setOnItemClickListener { _, _, position, _ ->
            drawerItems[position].listener.onClick()
            drawer.closeDrawer(drawerLl)
        }
    }

    /**
     * Ad unit ids come from IDProvider; the AdMob one is also used by initAndLoadAd.
     */
    override fun getFacebookInterstitialId(): String = IDProvider.facebookInterstitial()

    override fun getGoogleInterstitialId(): String = IDProvider.adMobInterstitialDefault()

    /**
     * Work runs on the io scheduler and results arrive on the main thread, so subscribers may
     * touch views; used by the server fetch and the store timer.
     */
    fun <T> applySchedulers(observable: Observable<T>): Observable<T> {
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Returns at once when RegionUtils rules the prompt out. A non-empty tips replaces the bad
     * review text; an empty one picks the US or non-US texts by DateUtil.isUsTimeZone. With
     * showResult, each rating change calls showRatingResult with positive. The suggestion part
     * lets the user pick a reason or type text, then send it.
     */
    fun showRatingDialog(showResult: Boolean, tips: String, positive: Boolean = false) {
        if (RegionUtils.isIranTimeZone()) return
        if (!RegionUtils.isCountryCodeMatch(remoteConfig.getString("review_country_list")))
            return
        // A dialog that is already showing is dismissed before it is shown again with fresh
        // content.
        if (ratingDialog.isShowing) ratingDialog.dismiss()
        val window = ratingDialog.window ?: return
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        BatteryUtil.prepareWindow(window)
        ratingDialog.show()
        BatteryUtil.restoreWindow(window)
        // rating goes back to 5 on every show, so showRatingResult sees 5 until the bar reports a
        // change.
        rating = 5.0f

        // Lets the suggestion input bring up the soft keyboard
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        // The layout is set after show, so the views found below come from a fresh
        // dialog_ratingbar and the listeners bind to them.
        ratingDialog.window?.attributes?.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.attributes = this
            window.setContentView(R.layout.dialog_ratingbar)
            suggestLayout = window.findViewById(R.id.layout_suggest)
            goodJobText = window.findViewById(R.id.good_job_tv)

            // improveStr and needSwitchPage are captured by the listeners below and carry the
            // chosen reason to the send button.
            var improveStr = ""

            if (!isEmptyText(tips)) {
                val tv = window.findViewById<TextView>(R.id.tv_bad_review)
                tv.text = tips
            } else {
                // With no tips, exactly one text of each US/non-US pair shows: in a US time zone
                // tips_us and tv_bad_review, elsewhere tips_no_us and tv_bad_review_no_us.
                val isUsTimeZone = DateUtil.isUsTimeZone()

                val tv = window.findViewById<TextView>(R.id.tips_no_us)
                tv.visibility = if (isUsTimeZone) View.GONE else View.VISIBLE

                val tv02 = window.findViewById<TextView>(R.id.tips_us)
                tv02.visibility = if (isUsTimeZone) View.VISIBLE else View.GONE

                val tv03 = window.findViewById<TextView>(R.id.tv_bad_review)
                tv03.visibility = if (isUsTimeZone) View.VISIBLE else View.GONE

                val tv04 = window.findViewById<TextView>(R.id.tv_bad_review_no_us)
                tv04.visibility = if (isUsTimeZone) View.GONE else View.VISIBLE
            }

            var needSwitchPage = false
            window.findViewById<RatingBarView>(R.id.ratingBar).setOnRatingListener(object : RatingBarView.OnRatingListener {
                override fun onRatingChanged(view: Any?, ratingValue: Int) {
                    // setSuggest(true) is called on every rating change, even when showResult is
                    // false.
                    setSuggest(true, baseContext)
                    rating = ratingValue.toFloat()
                    if (showResult) {
                        showRatingResult(positive)
                    }
                }
            })

            window.findViewById<RadioGroup>(R.id.rg_improve).setOnCheckedChangeListener { radioGroup, checkedId ->
                needSwitchPage = false
                // Maps the checked button to its reason text; only rb3 sets needSwitchPage, and an
                // unknown id clears the reason.
                improveStr = when (checkedId) {
                    R.id.rb1 -> getString(R.string.to_many_ads)
                    R.id.rb2 -> getString(R.string.can_not_connect)
                    R.id.rb3 -> getString(R.string.speed_not_fast).apply { needSwitchPage = true }
                    R.id.rb4 -> getString(R.string.other)
                    else -> ""
                }
            }

            window.findViewById<View>(R.id.tv_send_suggest).setOnClickListener {
                val userSuggest = window.findViewById<EditText>(R.id.et_input_suggest).text.toString()
                // Sending needs a reason or typed text; with neither, a toast asks for one and the
                // dialog stays open.
                if (improveStr.isEmpty() && userSuggest.isEmpty()) {
                    Toast.makeText(this@BaseActivity, R.string.select_suggest, Toast.LENGTH_LONG).show()
                    return@setOnClickListener
                }

                // The speed reason leads to the subscription screen instead of an email; any other
                // input opens a mail chooser with the reason and the typed text on separate lines.
                // The dialog closes in both cases.
                if (needSwitchPage) {
                    Toast.makeText(this@BaseActivity, R.string.trial_seven, Toast.LENGTH_LONG).show()
                    startActivity<GoogleServiceActivity>(Pair("extra_source", "subscribe_from_menu"))
                } else {
                    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@mail.example"))
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.vpn_suggest))
                    intent.putExtra(Intent.EXTRA_TEXT, "$improveStr\n$userSuggest")
                    startActivity(Intent.createChooser(intent, getString(R.string.select_mail)))
                }
                ratingDialog.dismiss()
            }
        }
    }

    /**
     * Ratings of 4 or more hide the suggestion section and schedule the store page; lower ratings
     * hide the good job text and show the suggestion section. With positive, the good job text is
     * built from four strings with the second and fourth colored; without it, only a toast shows.
     */
    private fun showRatingResult(positive: Boolean) {
        if (rating >= 4.0) {
            suggestLayout?.visibility = View.GONE
            if (positive) {
                val str01 = getString(R.string.good_job_rate_us_1)
                val str02 = getString(R.string.good_job_rate_us_2)
                val str03 = getString(R.string.good_job_rate_us_3)
                val str04 = getString(R.string.good_job_rate_us_4)
                // The spans cover the second and fourth pieces: with piece lengths 3, 2, 4 and 5,
                // they color offsets 3 to 5 and 9 to 14 of the 14-character text, end exclusive.
                val startNumberC = str01.length
                val endNumberC = str01.length + str02.length
                val startNumberH = str01.length + str02.length + str03.length
                val endNumberH = str01.length + str02.length + str03.length + str04.length
                val sp = SpannableString(str01 + str02 + str03 + str04)
                val spanC = ForegroundColorSpan(resources.getColor(R.color.country_connected))
                val spanH = ForegroundColorSpan(resources.getColor(R.color.country_connected))
                sp.setSpan(spanC, startNumberC, endNumberC, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                sp.setSpan(spanH, startNumberH, endNumberH, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                goodJobText?.text = sp
                goodJobText?.visibility = View.VISIBLE
            } else
                Toast.makeText(this, R.string.enjoy_us3, Toast.LENGTH_SHORT).show()

            scheduleMarketOpen(positive)
        } else {
            goodJobText?.visibility = View.GONE
            suggestLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * The pending store timer, kept so that a newer high rating can cancel it.
     */
    private var marketOpen: Subscription? = null

    /**
     * Waits 3500 ms when forResult is true, else 1100 ms. On the main thread it then opens the
     * app's store page through the market scheme, falls back to the web page when no app handles
     * that, and shows a toast when neither resolves. With forResult the page starts with request
     * code 10009 for onActivityResult. The rating dialog closes in every case, and errors are
     * dropped by the empty error action.
     */
    private fun scheduleMarketOpen(forResult: Boolean) {
        // A later high rating replaces the pending timer, so the store opens once; remove also
        // unsubscribes it and drops it from subscriptions.
        marketOpen?.let { subscriptions.remove(it) }
        val delay = if (forResult) 3500L else 1100L
        val observable = Observable.timer(delay, TimeUnit.MILLISECONDS)
        subscriptions.add(applySchedulers(observable).subscribe(Action1<Long> {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("market://details?id=com.open.hotspot.vpn.free")
            if (intent.resolveActivity(packageManager) != null) {
                if (forResult) {
                    startActivityForResult(intent, 10009)
                } else {
                    startActivity(intent)
                }
            } else {
                intent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.open.hotspot.vpn.free")
                if (intent.resolveActivity(packageManager) != null) {
                    if (forResult) {
                        startActivityForResult(intent, 10009)
                    } else {
                        startActivity(intent)
                    }
                } else {
                    Toast.makeText(this@BaseActivity, R.string.no_market_response, Toast.LENGTH_SHORT).show()
                }
            }
            ratingDialog.dismiss()
        }, Action1<Throwable> {}).also { marketOpen = it })
    }

    /**
     * Opened by the drawer's sign out text. Confirming releases the app's subscription through App
     * and finishes every activity registered in pageManager; the close and cancel images only
     * dismiss. Where the ad policy allows a native ad in the dialog, facebookNativeLarge is shown
     * when present, else adMobNativeLarge. Large ads are subscribed again after the dialog is
     * built.
     */
    private fun showQuitDialogWindow() {
        if (quitDialog.isShowing) quitDialog.dismiss()
        val window = quitDialog.window ?: return
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        BatteryUtil.prepareWindow(window)
        quitDialog.show()
        BatteryUtil.restoreWindow(window)

        quitDialog.window?.attributes?.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.attributes = this
            window.setContentView(R.layout.dialog_quit)
            window.findViewById<View>(R.id.img_confirm).setOnClickListener {
                App.getInstance().releaseSubscription()
                pageManager.finishAll()
            }
            window.findViewById<View>(R.id.img_close)
                    .setOnClickListener { quitDialog.dismiss() }
            window.findViewById<View>(R.id.img_cancle)
                    .setOnClickListener { quitDialog.dismiss() }

            // Show Ads
            if (getAdPolicy().isNative(AdLocation.DIALOG)) {
                // Despite the variable name this holds the large native ad; when both ads are
                // null, nothing is added to the container.
                val fbInterstitialAd = SubscriptionManager.facebookNativeLarge
                val gAdvAd = SubscriptionManager.adMobNativeLarge
                if (fbInterstitialAd != null) {
                    val adViewContainer: ViewGroup = window.findViewById(R.id.layout_adv_un_connect)
                    val adView = layoutInflater.inflate(R.layout.ad_facebook_setting, null) as LinearLayout
                    fbInterstitialAd.display(adViewContainer, adView)
                } else if (gAdvAd != null) {
                    val google_AdViewContainer:ViewGroup = window.findViewById(R.id.layout_adv_un_connect)
                    val googleAdUnified = layoutInflater.inflate(R.layout.ad_unified_server, null) as UnifiedNativeAdView
                    gAdvAd.display(google_AdViewContainer, googleAdUnified)
                }
            }

            subscribeAds()
        }
    }

    /**
     * Subscribes this activity to SubscriptionManager's large ads with an empty callback; onCreate
     * and the quit dialog call it.
     */
    fun subscribeAds() {
        SubscriptionManager.subscribeLargeAds(this) {}
    }

    // The home screen's connection members (views of activity_home): HomeActivity overrides
    // connectVpn and disConnectVpn and calls the rest.
    // Runnables posted here while a server fetch is loading wait until it ends, so connectRunnable
    // checks the VPN only after the fetch has started it or failed.
    private var loading = false
    /**
     * Messages held back with their due times while loading; the times are kept, so a message
     * whose time has already passed runs at once when released.
     */
    private val held = ArrayList<Pair<Message, Long>>()
    /**
     * Main-looper handler whose sendMessageAtTime, which post and postDelayed reach in the end,
     * stores messages while loading instead of queueing them. Example: postDelayed(r, 1000) at
     * uptime 5000 during a fetch stores (msg, 6000); if the fetch ends at 7000, the message is
     * queued for 6000 and runs at once.
     */
    private val needLoadingHandler by lazy {
        object : Handler(mainLooper) {
            override fun sendMessageAtTime(msg: Message, uptimeMillis: Long) =
                    if (loading) held.add(msg to uptimeMillis) else super.sendMessageAtTime(msg, uptimeMillis)
        }
    }

    /**
     * loading is cleared first so the override queues the held messages instead of storing them
     * again; the list is emptied afterwards.
     */
    private fun loaded() {
        loading = false
        held.forEach { needLoadingHandler.sendMessageAtTime(it.first, it.second) }
        held.clear()
    }

    /**
     * Subclasses post through this handler, not their own, so the hold during a fetch applies.
     */
    fun getRunnableNeedLoadingHandler() = needLoadingHandler

    /**
     * The companion's shared server, the same value that getConnectedServer returns.
     */
    fun getCurrentServer() = currentServer

    open fun connectVpn() {}

    /**
     * Stops the VPN, clears the saved server and resets the views.
     */
    open fun disConnectVpn() {
        VpnStatus.disconnect()
        currentServer = null
        // The saved current_server entry is cleared and the connected flag set to false; this does
        // nothing while prefsEditor is null.
        clearCurrentServer()
        PrefsUtil.setConnectedToServer(false, this)
        resetLoading()
        applyConnectionState(false)
    }

    fun noConnection() = Toast.makeText(this, R.string.no_connection, Toast.LENGTH_LONG).show()

    /**
     * onConfirm runs only from the positive button; cancel just closes the dialog.
     */
    fun showConfirmDialog(onConfirm: () -> Unit) {
        AlertDialog.Builder(this).setMessage(R.string.connect_confirm)
                .setPositiveButton(R.string.connect) { _, _ -> onConfirm() }
                .setNegativeButton(android.R.string.cancel, null).show()
    }

    /**
     * Shows the progress, fetches a server of the selected location (the first free one when none
     * is selected) and starts the VPN with it.
     */
    fun show_Pb() {
        // The lookups use safe calls, so on screens without these views the steps do nothing.
        findViewById<View>(R.id.pb_connect)?.visibility = View.VISIBLE
        findViewById<View>(R.id.btn_connect)?.isEnabled = false
        // Falls back to the first free location, so freeLocations must not be empty when nothing
        // is selected.
        val location = LocationRepository.run { selectedLocation ?: freeLocations[0] }
        // The request carries device id, first open time, locale, location, subscription status,
        // protocol and IP; sign() runs before build.
        val body = ServerRequestBody.newBuilder()
                .dui(DeviceUtil.getDeviceId(this))
                .firstRunDate(PrefsUtil.getOpenFirstTime(this).toString())
                .locate(Locale.getDefault().toString()).locationId(location.locationId).serverWanted(location.alias)
                .userStatus(PrefsUtil.getSubscriptionStatus(this))
                .protocol(PrefsUtil.getProtocolProfile(this))
                .ip(DeviceUtil.getIpAddress()).sign().build()
        // Set before the fetch starts, so runnables posted on the holding handler from now on wait
        // for loaded.
        loading = true
        val client = VpnApiClient(ApiServiceFactory.create(this))
        // Uses the first serversView entry as the endpoint. On success the first returned server
        // is connected and stored with type 1 if the VPN already reports active, else 0. loaded
        // runs on both success and error, so held runnables are released either way.
        subscriptions.add(applySchedulers(client.fetchServers(VpnServerList.serversView[0], body))
                .subscribe({
                    VpnStatus.connect(it.value[0].info)
                    currentServer = Server(it.value[0].info, location.name, location.locationId, if (VpnStatus.isVPNActive()) 1 else 0)
                    loaded()
                }, {
                    it.printStackTrace()
                    loaded()
                }))
    }

    /**
     * Loads the interstitial that a failed connect shows, where interstitials may show.
     */
    fun initAndLoadAd() {
        // Stores a new interstitial in FreeUtil.mInterstitialAd with the AdMob unit id and starts
        // loading it; when the policy forbids interstitials at this placement, the previous value
        // stays.
        if (getAdPolicy().isInterstitial(getAdPlacement())) {
            FreeUtil.mInterstitialAd = InterstitialAd(this).apply {
                adUnitId = getGoogleInterstitialId()
                loadAd(AdRequest.Builder().build())
            }
        }
    }

    /**
     * Hides the progress and the connected views and enables the connect control.
     */
    fun resetLoading() {
        findViewById<View>(R.id.pb_connect)?.visibility = View.GONE
        findViewById<View>(R.id.btn_connect)?.isEnabled = true
        findViewById<View>(R.id.layout_connected)?.visibility = View.GONE
        findViewById<View>(R.id.img_connected)?.visibility = View.GONE
        findViewById<View>(R.id.infoLayout)?.visibility = View.VISIBLE
    }

    /**
     * Changes only the connect control's label: disconnect when connected, connect otherwise.
     */
    fun applyConnectionState(connected: Boolean) {
        findViewById<TextView>(R.id.btn_connect)?.setText(if (connected) R.string.disconnect else R.string.connect)
    }

    /**
     * State kept here is shared by all instances and outlives any single activity.
     */
    companion object {
        /**
         * Set when more than 50 s passed between the connect tap and the confirmation; the next
         * tap's delayed check clears it and disconnects.
         */
        var connectTimedOut = false

        /**
         * The server the VPN was started with (type 1 when it came up), or null.
         */
        fun getConnectedServer() = currentServer

        /**
         * Stores server as current_server and key as current_connect_server.
         */
        fun setRealServer(server: Server, key: Server) = saveConnectedServer(server, key)

        /**
         * One registry for all activities: each one registers in setContentView, and the quit
         * dialog finishes them together.
         */
        private val pageManager by lazy {
            ActivityManager()
        }

        /**
         * Set by show_Pb after a fetch and cleared by disConnectVpn.
         */
        var currentServer: Server? = null

        /**
         * Editor of the preferences file, replaced in each setContentView; the writers below do
         * nothing while it is null, which is the case before any activity has set content.
         */
        private var prefsEditor: SharedPreferences.Editor? = null

        /**
         * Logs the button name to Answers and, when App has a tracker, sends it as an event in the
         * Touches buttons category.
         */
        fun logButtonTouch(buttonName: String) {
            Answers.getInstance().logCustom(CustomEvent("Touches buttons").putCustomAttribute("Button", buttonName))
            (App.getInstance().tracker)?.send(com.google.android.gms.analytics.HitBuilders.EventBuilder()
                    .setCategory("Touches buttons")
                    .setAction(buttonName)
                    .build())
        }

        /**
         * Writes null for current_server and false for the connected flag, committed
         * synchronously; current_connect_server is left untouched.
         */
        fun clearCurrentServer() {
            prefsEditor?.apply {
                putString("current_server", null)
                putBoolean("current_server_connected", false)
                commit()
            }
        }

        /**
         * Serializes both servers to JSON with Gson and sets the connected flag, committed
         * synchronously so that a read right after sees the new values.
         */
        fun saveConnectedServer(currentServer: Server, connectServer: Server) {
            prefsEditor?.apply {
                putString("current_server", Gson().toJson(currentServer))
                putString("current_connect_server", Gson().toJson(connectServer))
                putBoolean("current_server_connected", true)
                commit()
            }
        }
    }

    /**
     * Only request code 10009, used when the store page opened with forResult, is handled: a toast
     * shows and setRewardedRateTime saves the current time, whatever the result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Back from the store page opened after a positive rating
        if (requestCode == 10009) {
            Toast.makeText(this, getString(R.string.no_ads_seven), Toast.LENGTH_SHORT).show()
            setRewardedRateTime(this, System.currentTimeMillis())
        }
    }
}
