/*
 * Robolectric checks of several smaller screens: SettingActivity's auto-connect switch and its
 * rows, ProtocolActivity's stored choice, HelpActivity's question list, AppFilterActivity's app
 * list and exclusion switch, and WelcomeActivity's page dots and later link. Each test first sets
 * the PrefsUtil value it depends on, so the starting state does not rest on defaults. Views are
 * driven with performClick. The main looper is drained with idle where a screen posts work, and
 * polled in real time where a list loads off the main thread.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import free.fast.unlimited.unblock.hotspot.vpn.free.ui.activity.AppFilterActivity
import free.fast.unlimited.unblock.hotspot.vpn.free.ui.activity.HelpActivity
import free.fast.unlimited.unblock.hotspot.vpn.free.ui.activity.HomeActivity
import free.fast.unlimited.unblock.hotspot.vpn.free.ui.activity.ProtocolActivity
import free.fast.unlimited.unblock.hotspot.vpn.free.ui.activity.SettingActivity
import free.fast.unlimited.unblock.hotspot.vpn.free.ui.activity.WelcomeActivity
import free.fast.unlimited.unblock.hotspot.vpn.free.util.PrefsUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * A getter, so each use reads the application of the current test.
     */
    private val app get() = App.getInstance()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun autoConnectSwitchStoresFlagAndIgnoresTapsWithin500msAndRowsOpenTheirScreens() {
        // Starting from off makes the off view the visible one.
        PrefsUtil.setAutoConnect(app, false)
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val off = activity.findViewById<View>(R.id.setting_switch2_off)
        val on = activity.findViewById<View>(R.id.setting_switch2_on)
        assertEquals(View.VISIBLE, off.visibility)

        // A tap on the off view turns the flag on and swaps the two views.
        off.performClick()
        assertTrue(PrefsUtil.isAutoConnect(app))
        assertEquals(View.GONE, off.visibility)
        assertEquals(View.VISIBLE, on.visibility)

        on.performClick() // too soon: dropped
        assertTrue(PrefsUtil.isAutoConnect(app))
        assertEquals(View.VISIBLE, on.visibility)

        Thread.sleep(600)
        // Both the real clock and the Robolectric system clock move 600 ms, past the 500 ms window
        // whichever clock the switch reads.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600))
        on.performClick()
        assertFalse(PrefsUtil.isAutoConnect(app))
        assertEquals(View.VISIBLE, off.visibility)
        assertEquals(View.GONE, on.visibility)

        activity.findViewById<View>(R.id.protocol_setting).performClick()
        assertEquals(ProtocolActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<View>(R.id.battery_setting).performClick()
        // The battery row starts the system battery-optimization settings by action, not by
        // component.
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun protocolChoiceIsStoredAndShownAgain() {
        // The stored profile maps 0 to auto, 1 to UDP and 2 to TCP, matching the order of ids and
        // the assertions below.
        PrefsUtil.setProtocolProfile(app, 0)
        val ids = listOf(R.id.auto_selected, R.id.udp_selected, R.id.tcp_selected)
        val first = Robolectric.buildActivity(ProtocolActivity::class.java).setup().get()
        // One Boolean per check mark, in auto, UDP, TCP order.
        val shown = { a: ProtocolActivity -> ids.map { a.findViewById<View>(it).visibility == View.VISIBLE } }
        assertEquals(listOf(true, false, false), shown(first))

        first.findViewById<View>(R.id.protocol_tcp).performClick()
        assertEquals(2, PrefsUtil.getProtocolProfile(app))
        assertEquals(listOf(false, false, true), shown(first))
        first.findViewById<View>(R.id.protocol_udp).performClick()
        assertEquals(1, PrefsUtil.getProtocolProfile(app))
        assertEquals(listOf(false, true, false), shown(first))

        // A new instance reads the stored 1 and shows UDP as chosen, with its not-selected mark
        // gone.
        val again = Robolectric.buildActivity(ProtocolActivity::class.java).setup().get()
        assertEquals(listOf(false, true, false), shown(again))
        assertEquals(View.GONE, again.findViewById<View>(R.id.udp_not_selected).visibility)
    }

    @Test
    fun helpListsEightQuestionsWithTheirAnswers() {
        val activity = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        // Drains posted work so the adapter and its items are in place before they are read.
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.recycle_help)
        val adapter = list.adapter!!
        assertEquals(8, adapter.itemCount)
        // Builds and binds a holder at position 7, the eighth question, without relying on the
        // list's own layout.
        val row = adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, 7) }.itemView
        assertEquals(activity.getString(R.string.question8), row.findViewById<TextView>(R.id.tv_question).text.toString())
        assertEquals(activity.getString(R.string.answer8), row.findViewById<TextView>(R.id.tv_answer).text.toString())
    }

    @Test
    fun appFilterListsLauncherAppsByLabelAndItsSwitchExcludesThem() {
        val pm = shadowOf(app.packageManager)
        // Three packages are installed, but only zed and alpha get a launcher activity, so only
        // those two should be listed.
        listOf("com.example.zed" to "Zed", "com.example.alpha" to "Alpha", "com.example.hidden" to "Hidden").forEach { (name, label) ->
            pm.installPackage(PackageInfo().apply {
                packageName = name
                applicationInfo = ApplicationInfo().apply { packageName = name; nonLocalizedLabel = label }
            })
        }
        listOf("com.example.zed", "com.example.alpha").forEach {
            val component = ComponentName(it, "$it.Main")
            pm.addActivityIfNotPresent(component)
            pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        // An empty disallowed set means every app's switch starts checked.
        PrefsUtil.setDisallowedVpnApps(app, HashSet())

        val activity = Robolectric.buildActivity(AppFilterActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.appRv)
        // The list loads off the main thread; this polls up to 100 times at 50 ms for it to become
        // visible.
        for (i in 0 until 100) {
            if (list.visibility == View.VISIBLE) break
            Thread.sleep(50)
            idle()
        }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loadingProgressBar).visibility)
        val adapter = list.adapter!!
        // Each position gets its own bound holder, so a row's switch can be clicked on its own.
        val labels = (0 until adapter.itemCount).map { adapter.createViewHolder(list, 0).also { h -> adapter.bindViewHolder(h, it) }.itemView }
        val names = labels.map { it.findViewById<TextView>(R.id.appNameTv).text.toString() }
        // The labels must already be in sorted order.
        assertEquals(names.sorted(), names)
        assertTrue(names.containsAll(listOf("Alpha", "Zed")))
        assertFalse("Hidden" in names)

        val switch = labels[names.indexOf("Alpha")].findViewById<CompoundButton>(R.id.appStatusSwitch)
        // Checked means allowed. The first click adds the package to the disallowed set and the
        // second click removes it.
        assertTrue(switch.isChecked)
        switch.performClick()
        assertEquals(setOf("com.example.alpha"), PrefsUtil.getDisallowedVpnApps(app))
        switch.performClick()
        assertTrue(PrefsUtil.getDisallowedVpnApps(app).isEmpty())
    }

    @Test
    fun welcomeDotsFollowThePagesAndLaterOpensHome() {
        val activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        val dots = activity.findViewById<View>(R.id.pointLl)
        // Reads which drawable resource a dot's background was made from.
        val dot = { id: Int -> shadowOf(activity.findViewById<View>(id).background).createdFromResId }

        // On page 1 the second dot is blue; on page 0 the first is blue; on page 2 the dots are
        // INVISIBLE, so they keep their space.
        pager.currentItem = 1
        idle()
        assertEquals(View.VISIBLE, dots.visibility)
        assertEquals(R.drawable.point_gray_bg, dot(R.id.firstPointView))
        assertEquals(R.drawable.point_blue_bg, dot(R.id.secondPointView))
        pager.currentItem = 0
        idle()
        assertEquals(R.drawable.point_blue_bg, dot(R.id.firstPointView))
        assertEquals(R.drawable.point_gray_bg, dot(R.id.secondPointView))
        pager.currentItem = 2
        idle()
        assertEquals(View.INVISIBLE, dots.visibility)

        // "Later" opens HomeActivity and finishes the welcome screen.
        activity.findViewById<View>(R.id.laterTv).performClick()
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
