/*
 * Settings screen with an auto-connect switch, rows that open battery settings and the protocol
 * screen, and an optional native ad. switchOn mirrors the stored auto-connect flag: onCreate loads
 * it before refreshSwitches draws it, then switchClickListener flips, saves and redraws it.
 * lastClickTime debounces that listener, and each row or switch tap logs its own analytics event.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import free.fast.unlimited.unblock.hotspot.vpn.free.App
import free.fast.unlimited.unblock.hotspot.vpn.free.R
import free.fast.unlimited.unblock.hotspot.vpn.free.ad.displayNativeAd
import free.fast.unlimited.unblock.hotspot.vpn.free.ad.loader.AdLocation
import free.fast.unlimited.unblock.hotspot.vpn.free.util.BatteryUtil
import free.fast.unlimited.unblock.hotspot.vpn.free.util.IDProvider
import free.fast.unlimited.unblock.hotspot.vpn.free.util.PrefsUtil
import org.jetbrains.anko.startActivity

class SettingActivity : BaseActivity() {
    override fun getGoogleInterstitialId(): String =
            IDProvider.adMobInterstitialSetting()

    override fun getAdPlacement() = AdLocation.PAGE_SETTING

    /**
     * In-memory copy of the auto-connect preference; refreshSwitches draws from it.
     */
    private var switchOn = false
    /**
     * Time in ms of the last accepted switch tap; starting at 0 lets the first tap through.
     */
    private var lastClickTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preference)

        // Must run before refreshSwitches, which reads only switchOn.
        switchOn = PrefsUtil.isAutoConnect(this)
        refreshSwitches()

        // The on and off images share one listener, so tapping whichever is visible toggles the
        // setting.
        findViewById<ImageView>(R.id.setting_switch2_off)
                .setOnClickListener(switchClickListener)

        findViewById<ImageView>(R.id.setting_switch2_on)
                .setOnClickListener(switchClickListener)

        findViewById<LinearLayout>(R.id.battery_setting).setOnClickListener {
            BatteryUtil.openBatterySettings(this@SettingActivity)
            (application as App).analytics.logEvent("event_settings_battery", Bundle())
        }

        findViewById<LinearLayout>(R.id.protocol_setting).setOnClickListener {
            startActivity<ProtocolActivity>()
            (application as App).analytics.logEvent("event_settings_protocol", Bundle())
        }

        // The native ad is loaded only when the ad policy marks this placement as native.
        if (getAdPolicy().isNative(getAdPlacement())) {
            loadNativeAd()
        }
    }

    private val switchClickListener = View.OnClickListener {
        val now = System.currentTimeMillis()
        // Ignore taps that come within 500 ms of the previous one
        if (now - lastClickTime < 500) {
            return@OnClickListener
        }
        lastClickTime = now
        switchOn = !switchOn
        PrefsUtil.setAutoConnect(this, switchOn)
        refreshSwitches()

        (application as App).analytics.logEvent("event_settings_connect", Bundle())
    }


    private fun refreshSwitches() {
        if (switchOn) {
            findViewById<ImageView>(R.id.setting_switch2_off).visibility = View.GONE
            findViewById<ImageView>(R.id.setting_switch2_on).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.setting_switch2_off).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.setting_switch2_on).visibility = View.GONE
        }
    }

    /**
     * No-op passed as the first callback to displayNativeAd.
     */
    private val DoNothingAction: () -> Unit = { }

    private fun loadNativeAd() {
        displayNativeAd(IDProvider.facebookNativeLarge(), IDProvider.adMobNativeSetting(),
                findViewById(R.id.framlayout_setting), R.layout.ad_facebook_setting,
                R.layout.ad_unified_setting,
                DoNothingAction,
        {
            // Starts the whole native-ad request again with the same ids, container and layouts
            // whenever displayNativeAd invokes this callback.
            loadNativeAd()
        })
    }
}
