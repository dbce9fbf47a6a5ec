/*
 * Tests screen-wide behaviour through HelpActivity as the host: the drawer list and its entries,
 * the rating dialog with its suggestion form and store path, and the quit dialog. launch builds
 * and resumes a HelpActivity and drains the main looper. settle moves looper time and then calls
 * computeScroll, so the drawer finishes sliding. Dialogs are reached as ShadowDialog's latest
 * dialog, and rate clicks one star child of RatingBarView. The PrefsUtil subscribed flag decides
 * whether upgrade_plan leads the drawer list.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout
import free.fast.unlimited.unblock.hotspot.vpn.free.ad.loader.AdNoStrategy
import free.fast.unlimited.unblock.hotspot.vpn.free.model.DrawerItem
import free.fast.unlimited.unblock.hotspot.vpn.free.ui.activity.GoogleServiceActivity
import free.fast.unlimited.unblock.hotspot.vpn.free.ui.activity.HelpActivity
import free.fast.unlimited.unblock.hotspot.vpn.free.ui.activity.LoaderActivity
import free.fast.unlimited.unblock.hotspot.vpn.free.ui.view.RatingBarView
import free.fast.unlimited.unblock.hotspot.vpn.free.util.PrefsUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ShellTest {
    /**
     * A getter, so each use reads the application of the current test.
     */
    private val app get() = App.getInstance()

    private fun launch() = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }

    private fun drawerTitles(activity: Activity): List<String> {
        val adapter = activity.findViewById<ListView>(R.id.listview).adapter
        // Each adapter item is a DrawerItem; its titles are compared against string resources.
        return (0 until adapter.count).map { (adapter.getItem(it) as DrawerItem).title }
    }

    // The drawer slides only as it is drawn: let the slide's time pass, then take its last step.
    private fun settle(drawer: DrawerLayout) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        drawer.computeScroll()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Stars count from 1, so rate(dialog, 5) clicks child index 4, the fifth star.
     */
    private fun rate(dialog: AlertDialog, stars: Int) = dialog.findViewById<RatingBarView>(R.id.ratingBar)!!.getChildAt(stars - 1).performClick()

    @Test
    fun drawerListsEntriesByPlanAndRunsTheClickedOne() {
        PrefsUtil.setSubscribed(app, true)
        // Subscribed users see these five entries, in this order.
        val titles = listOf(R.string.app_filter, R.string.rate_us, R.string.help, R.string.share, R.string.settings).map { app.getString(it) }
        assertEquals(titles, drawerTitles(launch()))

        PrefsUtil.setSubscribed(app, false)
        val activity = launch()
        // Without a subscription, upgrade_plan is added at position 0, ahead of the same five
        // entries.
        assertEquals(listOf(app.getString(R.string.upgrade_plan)) + titles, drawerTitles(activity))

        val drawer = activity.findViewById<DrawerLayout>(R.id.activity_container)
        val panel = activity.findViewById<View>(R.id.id_linearlayout2)
        activity.findViewById<View>(R.id.img_open_drawlayout).performClick()
        settle(drawer)
        assertTrue(drawer.isDrawerOpen(panel))

        val list = activity.findViewById<ListView>(R.id.listview)
        // Position 0 is upgrade_plan. It starts GoogleServiceActivity with source
        // subscribe_from_menu and closes the drawer.
        list.performItemClick(list, 0, 0)
        settle(drawer)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(GoogleServiceActivity::class.java.name, started.component?.className)
        assertEquals("subscribe_from_menu", started.getStringExtra("extra_source"))
        assertFalse(drawer.isDrawerOpen(panel))

        // The refresh action starts LoaderActivity with extra_refresh false; the true default
        // would reveal a missing extra.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.actionRefresh))
        val loader = shadowOf(activity).nextStartedActivity
        assertEquals(LoaderActivity::class.java.name, loader.component?.className)
        assertFalse(loader.getBooleanExtra("extra_refresh", true))
    }

    @Test
    fun lowRatingAsksForASuggestionThatNeedsAReasonOrText() {
        val activity = launch()
        val list = activity.findViewById<ListView>(R.id.listview)
        list.performItemClick(list, drawerTitles(activity).indexOf(app.getString(R.string.rate_us)), 0)
        val dialog = latestDialog()
        val suggest = dialog.findViewById<View>(R.id.layout_suggest)!!
        // Two stars show the suggestion form and set the suggest flag.
        rate(dialog, 2)
        assertEquals(View.VISIBLE, suggest.visibility)
        assertTrue(PrefsUtil.isSuggest(app))

        val send = dialog.findViewById<View>(R.id.tv_send_suggest)!!
        // With no reason picked, sending only toasts: nothing starts and the dialog stays open.
        send.performClick()
        assertEquals(app.getString(R.string.select_suggest), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(dialog.isShowing)

        dialog.findViewById<RadioButton>(R.id.rb2)!!.performClick()
        dialog.findViewById<EditText>(R.id.et_input_suggest)!!.setText("slow at night")
        send.performClick()
        // The started intent wraps the mail intent under EXTRA_INTENT.
        val mail = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The mail text is the rb2 reason string, a newline, then the typed text.
        assertEquals(app.getString(R.string.can_not_connect) + "\nslow at night", mail.getStringExtra(Intent.EXTRA_TEXT))
        assertFalse(dialog.isShowing)

        // The "speed not fast" reason leads to the plans page instead of a mail.
        activity.showRatingDialog(true, "")
        val again = latestDialog()
        rate(again, 1)
        again.findViewById<RadioButton>(R.id.rb3)!!.performClick()
        again.findViewById<View>(R.id.tv_send_suggest)!!.performClick()
        assertEquals(GoogleServiceActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        // Four stars or more hide the form; off the positive path a toast thanks the user.
        activity.showRatingDialog(true, "")
        val good = latestDialog()
        rate(good, 1)
        // Going from one star to four hides the form again, and a thank-you toast is shown.
        rate(good, 4)
        assertEquals(View.GONE, good.findViewById<View>(R.id.layout_suggest)!!.visibility)
        assertEquals(app.getString(R.string.enjoy_us3), ShadowToast.getTextOfLatestToast())
        activity.subscriptions.unsubscribe() // no store page after the test
    }

    @Test
    fun positiveRatingOpensTheStoreAndItsResultTurnsAdsOff() {
        // Registers an activity that handles market VIEW intents, so the store intent resolves.
        val store = ComponentName("com.android.vending", "Store")
        shadowOf(app.packageManager).addActivityIfNotPresent(store)
        shadowOf(app.packageManager).addIntentFilterForActivity(store, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("market")
        })
        val activity = launch()
        // Before any rating, the ad policy is not AdNoStrategy.
        assertFalse(activity.getAdPolicy() is AdNoStrategy)

        activity.showRatingDialog(true, "", true)
        val dialog = latestDialog()
        rate(dialog, 5)
        val thanks = dialog.findViewById<TextView>(R.id.good_job_tv)!!
        assertEquals(View.VISIBLE, thanks.visibility)
        assertTrue(thanks.text.startsWith(app.getString(R.string.good_job_rate_us_1)))

        // The store opens after a delay, so the test waits 4 s of real time and then drains the
        // looper.
        Thread.sleep(4000)
        shadowOf(Looper.getMainLooper()).idle()
        val forResult = shadowOf(activity).nextStartedActivityForResult
        // The store is started for result with request code 10009 and a market URI, and the dialog
        // is dismissed.
        assertEquals(10009, forResult.requestCode)
        assertEquals("market", forResult.intent.data?.scheme)
        assertFalse(dialog.isShowing)

        // RESULT_OK marks the app as rated recently, switches the ad policy to AdNoStrategy and
        // toasts no_ads_seven.
        shadowOf(activity).receiveResult(forResult.intent, Activity.RESULT_OK, null)
        assertTrue(PrefsUtil.isRatedRecently(app))
        assertTrue(activity.getAdPolicy() is AdNoStrategy)
        assertEquals(app.getString(R.string.no_ads_seven), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun quitDialogClosesOrFinishesEveryTrackedScreen() {
        val first = launch()
        val second = launch()
        // Two HelpActivity instances are open; the quit dialog is opened from the second.
        second.findViewById<View>(R.id.tv_signout).performClick()
        val dialog = latestDialog()
        // Cancel closes the dialog without finishing either screen.
        dialog.findViewById<View>(R.id.img_cancle)!!.performClick()
        assertFalse(dialog.isShowing)
        assertFalse(first.isFinishing || second.isFinishing)

        second.findViewById<View>(R.id.tv_signout).performClick()
        // A second tap shows the same dialog object again.
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.img_confirm)!!.performClick()
        // Confirm finishes both screens, including the one that did not open the dialog.
        assertTrue(first.isFinishing && second.isFinishing)
    }
}
