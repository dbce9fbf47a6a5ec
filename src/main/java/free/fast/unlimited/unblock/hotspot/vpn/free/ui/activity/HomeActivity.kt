/*
 * Runs the main VPN screen: a connect button that toggles the tunnel, and a location label that
 * opens CountryActivity and shows the choice it returns. A connect attempt passes through a
 * confirm dialog, timing checks and analytics events, then posts connectRunnable, which reads
 * VpnStatus once and either hands off to ConnectSuccessHandler or resets the screen and reports a
 * failure. The static BaseActivity.connectTimedOut flag is shared between the check posted on tap
 * and the dialog callback. disConnectVpn removes any pending connectRunnable, so a queued check
 * cannot run after a disconnect.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import de.blinkt.openvpn.core.VpnStatus
import free.fast.unlimited.unblock.hotspot.vpn.free.App
import free.fast.unlimited.unblock.hotspot.vpn.free.R
import free.fast.unlimited.unblock.hotspot.vpn.free.ad.loader.AdLocation
import free.fast.unlimited.unblock.hotspot.vpn.free.api.model.Server
import free.fast.unlimited.unblock.hotspot.vpn.free.util.Clock
import free.fast.unlimited.unblock.hotspot.vpn.free.util.FreeUtil
import free.fast.unlimited.unblock.hotspot.vpn.free.util.LocationRepository
import free.fast.unlimited.unblock.hotspot.vpn.free.util.NetUtil
import free.fast.unlimited.unblock.hotspot.vpn.free.util.NetWorkSpeedUtils
import free.fast.unlimited.unblock.hotspot.vpn.free.util.PingUtil
import free.fast.unlimited.unblock.hotspot.vpn.free.util.PrefsUtil
import free.fast.unlimited.unblock.hotspot.vpn.free.util.ReportUtil
import free.fast.unlimited.unblock.hotspot.vpn.free.util.connectFlowBundle
import free.fast.unlimited.unblock.hotspot.vpn.free.util.connectStatsBundle
import kotlinx.android.synthetic.main.activity_home.*
import rx.functions.Action1
import rx.functions.Func1

class HomeActivity : BaseActivity() {

    /**
     * False until the first onResume ends, so the session report is skipped on the resume that
     * follows onCreate and is sent only when the screen comes back.
     */
    private var activityResumed: Boolean = false

    override fun hasActionBar(): Boolean = false

    override fun showHomeAsUp(): Boolean = false

    override fun getAdPlacement(): AdLocation = AdLocation.PAGE_HOME

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        btn_connect.setOnClickListener { connectVpn() }
        tv_location.setOnClickListener {
            // Request code 1 is the one onActivityResult checks; the current server's locationId,
            // or 0 when no server is current, goes along as an extra.
            startActivityForResult(Intent(this, CountryActivity::class.java)
                    .putExtra("extra_connected_location_id", getCurrentServer()?.locationId ?: 0), 1)
        }
        showLocation()
    }

    // A picked location, or for the fast connection the first premium one, is used by the next connect.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            LocationRepository.selectedLocation = if (data.getBooleanExtra("extra_is_fast_connection", false))
                LocationRepository.premiumLocations.firstOrNull() else data.getParcelableExtra("extra_user_choose_location_info")
            showLocation()
        }
    }

    private fun showLocation() {
        // With no selection stored, the label shows the fastest-location string.
        tv_location.text = LocationRepository.selectedLocation?.name ?: getString(R.string.fastest_location)
    }

    override fun onResume() {
        super.onResume()

        // The loading state is reset on every resume where the tunnel is not up, so a screen left
        // mid-attempt does not keep showing it.
        if (!VpnStatus.isVPNActive()) {
            resetLoading()
        }

        if (activityResumed) {
            if (VpnStatus.isVPNActive()) {
                // The result callback ignores the returned string and ErrorLogger only prints
                // failures, so this report does not change the screen.
                ReportUtil.reportSession(ReportUtil.currentSession(),
                        NetWorkSpeedUtils.localtime, object : Action1<String> {
                    override fun call(t1: String) {
                    }
                }, ErrorLogger)
            }
        }

        activityResumed = true

    }

    /**
     * Works as a toggle: with no network it calls noConnection, when the prefs say a server is
     * connected it disconnects, and otherwise it starts a new attempt behind the confirm dialog.
     */
    override fun connectVpn() {
        if (!NetUtil.isNetworkConnected(this)) {
            noConnection()
        } else {

            val connectFlow = (application as App).analytics.connectFlowBundle()
            // clockStart marks the tap; clockEnd is set again when the dialog is confirmed, and
            // the callback's timing checks use that value.
            val clockStart = Clock.now()
            var clockEnd = Clock.now()
            if (PrefsUtil.isConnectedToServer(this)) {
                disConnectVpn()
            } else {
                if (connectFlow != null) {
                    try {
                        // Analytics failures are swallowed so that logging cannot stop the connect
                        // flow.
                        connectFlow.putString("Connect", "Start")
                        (application as App).analytics.logEvent("ConnectFlow ", connectFlow)
                    } catch (e: Throwable) {
                    }

                }
                // 15 ms after the tap, if the shared timed-out flag is set, it is cleared and
                // disConnectVpn runs.
                getRunnableNeedLoadingHandler().postDelayed({
                    if (BaseActivity.connectTimedOut) {
                        BaseActivity.connectTimedOut = false
                        disConnectVpn()

                    }
                }, 15);
                showConfirmDialog {
                    // Elapsed time is measured from the tap to the dialog confirmation; for
                    // example 52,000 ms gives 52.0 seconds, which is over 50, so the
                    // attempt is marked timed out and stops here.
                    clockEnd = Clock.now()
                    // This connectFlow shadows the outer one; a new bundle is taken for the events
                    // logged at confirmation time.
                    val connectFlow = (application as App).analytics.connectFlowBundle()
                    val seconds = (clockEnd - clockStart) / 1000.0
                    if (connectFlow != null) {
                        try {
                            connectFlow.putString("GetValue", "START $seconds")
                            (application as App).analytics.logEvent("ConnectFlow ", connectFlow)
                        } catch (e: Throwable) {
                        }

                    }
                    if (seconds > 50) {
                        BaseActivity.connectTimedOut = true
                        if (connectFlow != null) {
                            try {
                                connectFlow.putString("GetValue", "fifty $seconds")
                                (application as App).analytics.logEvent("ConnectFlow ", connectFlow)
                            } catch (e: Throwable) {
                            }

                        }
                        return@showConfirmDialog
                    }
                    // A flag still set from another attempt also stops this one here, without
                    // disconnecting.
                    if (BaseActivity.connectTimedOut)
                        return@showConfirmDialog
                    // Counts from the confirmation, so the time the user takes on the dialog is
                    // left out.
                    if (Clock.now() - clockEnd > 3000) {
                        Toast.makeText(this, getString(R.string.network_shit), Toast.LENGTH_LONG).show()
                        return@showConfirmDialog
                    }
                    val statsBundle = (application as App).analytics.connectStatsBundle()
                    try {
                        if (statsBundle != null) {
                            statsBundle.putString("Connect", "Show")
                            (application as App).analytics.logEvent("ConnectStats", statsBundle)
                        }
                    } catch (th: Throwable) {
                    }
                    // Shows progress and starts the ad load, then posts the VPN-state check to run
                    // 15 ms later.
                    show_Pb()
                    initAndLoadAd()
                    getRunnableNeedLoadingHandler().postDelayed(connectRunnable, 15)

                }


            }
        }
    }

    /**
     * Checks the tunnel once when it runs and does not retry, so success depends on VpnStatus
     * already reporting active at that moment.
     */
    internal var connectRunnable: Runnable = Runnable {
        if (VpnStatus.isVPNActive()) {
            ConnectSuccessHandler(this).call(null)
            val statsBundle = (application as App).analytics.connectStatsBundle()
            try {
                if (statsBundle != null) {
                    statsBundle.putString("Connect", "Success")
                    (application as App).analytics.logEvent("ConnectStats", statsBundle)
                }
            } catch (th: Throwable) {
            }

            applyConnectionState(true)
            return@Runnable
        }
        val statsBundle = (application as App).analytics.connectStatsBundle()
        try {
            if (statsBundle != null) {
                statsBundle.putString("Connect", "Failed")
                (application as App).analytics.logEvent("ConnectStats", statsBundle)
            }
        } catch (th: Throwable) {
        }

        // On failure, a loaded interstitial is shown before the screen resets and report code 2 is
        // sent.
        if (FreeUtil.mInterstitialAd != null && FreeUtil.mInterstitialAd!!.isLoaded)
            FreeUtil.mInterstitialAd!!.show()
        resetLoading()
        ReportUtil.report(2)

    }

    override fun disConnectVpn() {
        super.disConnectVpn()
        // Removing the pending runnable keeps a check queued by connectVpn from running after a
        // disconnect.
        getRunnableNeedLoadingHandler().removeCallbacks(connectRunnable)
    }

    // Picks whichever of the first two hosts measures the lower ping value.
    class FastestUrlSelector(private val urls: List<String>) : Func1<Long, String> {
        /**
         * Each host is pinged through PingUtil.ping with 3 and 100; a tie goes to the second host,
         * and a list with fewer than two entries throws IndexOutOfBoundsException.
         */
        override fun call(aLong: Long?): String {
            val speedUrl1 = PingUtil.ping("http://" + urls.get(0), 3, 100)
            val speedUrl2 = PingUtil.ping("http://" + urls.get(1), 3, 100)

            return if (speedUrl1 < speedUrl2) urls.get(0) else urls.get(1)
        }
    }

    /**
     * Error callback for the session report in onResume; it prints the stack trace and does
     * nothing else.
     */
    object ErrorLogger : Action1<Throwable> {
        override fun call(t1: Throwable?) {
            t1?.printStackTrace()
        }
    }

    interface ProgressListener {
        fun onProgress(current: Long, total: Long)
    }

    /**
     * Keeps the url it is given but does nothing on progress.
     */
    class UrlProgressListener(private val url: String) : ProgressListener {

        override fun onProgress(current: Long, total: Long) {

        }
    }

    object NoOpAction : () -> Unit {

        override fun invoke() {}
    }

    object NoOpIntAction : (Int) -> Unit {

        override fun invoke(p1: Int) {}
    }

    /**
     * Handles a confirmed connection: it logs the server, starts the speed display, sends a
     * report, resets loading, stores the connected server and switches the layout to its connected
     * state.
     */
    class ConnectSuccessHandler(val activity: HomeActivity) : Action1<Long?> {

        override fun call(t: Long?) {
            onConnected(t)
        }

        fun onConnected(t: Long?) {
            val server = activity.getCurrentServer()

            // Without a current server nothing else runs, not even resetLoading, so the loading
            // state stays as it was.
            if (server == null) {
                return
            }

            val bundle = Bundle()
            bundle.putString("state", "Success")
            // A blank hostName falls back to the long country name; for example, hostName "" and
            // countryLong "Japan" logs "Japan".
            bundle.putString("server_name", if (server.hostName.isBlank()) server.countryLong else server.hostName)
            (activity.application as App).analytics.logEvent("ConnectState", bundle)

            // The speed subscription goes into the screen's subscriptions, which onDestroy ends;
            // its errors are dropped by IgnoreErrorAction.
            activity.subscriptions.add(activity.applySchedulers(NetWorkSpeedUtils.showNetSpeed(activity))
                    .subscribe(ConnectSpeedLogger(server, this), IgnoreErrorAction))

            // Report 2 is sent only for users who are neither subscribed nor marked as suggest.
            if (!PrefsUtil.isSubscribed(activity) && !PrefsUtil.isSuggest(activity)) {
                ReportUtil.report(2)

            }

            activity.resetLoading()


            val connectedServer = BaseActivity.getConnectedServer()

            // The saved server and the connected-to-server pref are updated only when a server is
            // current; a type of 1 marks the pref as connected.
            if(connectedServer != null){
                BaseActivity.setRealServer(server
                        , connectedServer)
                PrefsUtil.setConnectedToServer(connectedServer.type == 1, activity)

            }


            // The view changes run only while the connected layout is GONE, so a repeat call
            // leaves visibility alone, but applyConnectionState(true) runs either way.
            if (activity.layout_connected.visibility == View.GONE) {
                activity.layout_connected.visibility = View.VISIBLE

                activity.img_connected.visibility = View.VISIBLE

                activity.infoLayout.visibility = View.INVISIBLE
            }
            activity.applyConnectionState(true)
        }

        /**
         * Logs each speed string that the speed stream emits, tagged with the server name chosen
         * the same way as in onConnected.
         */
        class ConnectSpeedLogger(private val server: Server, private val handler: ConnectSuccessHandler) : Action1<String> {

            override fun call(speed: String) {
                logSpeed(speed)
            }

            fun logSpeed(speed: String) {
                val bundle = Bundle()
                bundle.putString("speed", speed)
                bundle.putString("server_name", if (server.hostName.isBlank()) server.countryLong else server.hostName)
                (handler.activity.application as App).analytics.logEvent("ConnectSpeed", bundle)
            }
        }

        object IgnoreErrorAction : Action1<Throwable> {

            override fun call(t1: Throwable?) {
                ignore(t1)
            }

            fun ignore(t1: Throwable?) {

            }
        }
    }

    /**
     * Prints the stack trace of a non-null error; a null error is ignored.
     */
    object ConnectErrorLogger : Action1<Throwable> {

        override fun call(t1: Throwable?) {
            logError(t1)
        }

        fun logError(t1: Throwable?) {
            t1?.printStackTrace()
        }
    }

    /**
     * Same as ConnectErrorLogger: it prints a non-null error's stack trace and ignores null.
     */
    object DisconnectErrorLogger : Action1<Throwable> {

        override fun call(t1: Throwable?) {
            logError(t1)
        }

        fun logError(t1: Throwable?) {
            t1?.printStackTrace()

        }
    }
}
