/*
 * Drives HomeActivity under Robolectric against a local VpnApiServer, whose port goes into the API
 * URL system property before the activity is built. setUp resets LocationRepository,
 * BaseActivity.connectTimedOut, VpnStatus and the connected pref, since they are static or
 * app-wide and would carry over between tests. Each test taps the connect button through
 * tapConnect and confirms the latest dialog through confirm. Where a server fetch runs off the
 * main thread, awaitConnectCheck polls until the progress bar is gone. Looper time moved with
 * idleFor reaches the delay-based branches, such as the fifty-second limit.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import de.blinkt.openvpn.core.VpnStatus
import free.fast.unlimited.unblock.hotspot.vpn.free.api.model.LocationInfo
import free.fast.unlimited.unblock.hotspot.vpn.free.stub.VpnApiServer
import free.fast.unlimited.unblock.hotspot.vpn.free.ui.activity.BaseActivity
import free.fast.unlimited.unblock.hotspot.vpn.free.ui.activity.CountryActivity
import free.fast.unlimited.unblock.hotspot.vpn.free.ui.activity.HomeActivity
import free.fast.unlimited.unblock.hotspot.vpn.free.util.ApiServiceFactory
import free.fast.unlimited.unblock.hotspot.vpn.free.util.LocationRepository
import free.fast.unlimited.unblock.hotspot.vpn.free.util.PrefsUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * HomeActivity and Clock are instrumented so that their System.currentTimeMillis() follows the
 * looper clock, which the timed-out case advances.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["free.fast.unlimited.unblock.hotspot.vpn.free.util.Clock",
    "free.fast.unlimited.unblock.hotspot.vpn.free.ui.activity.HomeActivity"])
class HomeTest {
    /**
     * A getter, so each use reads the main looper's shadow afresh.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())
    private lateinit var controller: ActivityController<HomeActivity>
    /**
     * Read through the controller, so it returns the activity built by the current setUp.
     */
    private val home get() = controller.get()
    /**
     * Id 3 is what the tests check after this location is picked; its last field is 1, which the
     * repository test in LoaderTest shows lands in premiumLocations.
     */
    private val japan = LocationInfo(3, "Japan", "jp", 1)

    @Before
    fun setUp() {
        // start(0) lets the system pick a free port. The URL must be set before the activity is
        // created so that ApiServiceFactory reads this server.
        System.setProperty(ApiServiceFactory.API_URL_PROPERTY, "http://127.0.0.1:" + VpnApiServer.start(0))
        // The repository is static, so a list, selection or timed-out flag left by another test
        // would change the result here.
        LocationRepository.updateLocations(listOf(LocationInfo(1, "United States", "us", 0), japan))
        LocationRepository.selectedLocation = null
        BaseActivity.connectTimedOut = false
        VpnStatus.disconnect()
        PrefsUtil.setConnectedToServer(false, App.getInstance())
        // setup() runs create, start and resume; the idle that follows drains work that those
        // steps posted to the main looper.
        controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        looper.idle()
    }

    @After
    fun tearDown() {
        // The activity is destroyed before the server stops, so nothing it runs afterwards reaches
        // a closed port.
        controller.pause().stop().destroy()
        VpnApiServer.stop()
        // Cleared so that a later test class does not read the port of a stopped server.
        System.clearProperty(ApiServiceFactory.API_URL_PROPERTY)
    }

    private fun view(id: Int) = home.findViewById<View>(id)

    private fun tapConnect() {
        view(R.id.btn_connect).performClick()
        looper.idle()
    }

    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        looper.idle()
    }

    /** Waits (real time) for the server fetch to end and connectRunnable, held until then, to run. */
    private fun awaitConnectCheck() {
        // At most 100 rounds of 50 ms sleep and 20 ms of looper time, so about 5 s real and 2 s
        // looper time. On timeout it returns without failing, and the assertions that follow
        // report the problem.
        for (i in 0 until 100) {
            if (view(R.id.pb_connect).visibility == View.GONE) return
            Thread.sleep(50)
            // Moving looper time lets the delayed connectRunnable run once the fetch has let it
            // through.
            looper.idleFor(Duration.ofMillis(20))
        }
    }

    @Test
    fun chosenLocationIsConnectedThenASecondTapDisconnects() {
        // The location row opens the country list for a result; its pick is shown and used next.
        view(R.id.tv_location).performClick()
        // The row starts CountryActivity for a result; nothing is connected yet, so the connected
        // location id extra is 0 and not the -1 default.
        val request = shadowOf(home).nextStartedActivityForResult
        assertEquals(CountryActivity::class.java.name, request.intent.component!!.className)
        assertEquals(0, request.intent.getIntExtra("extra_connected_location_id", -1))
        // Hands the pick to onActivityResult as if CountryActivity had returned it.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK,
                Intent().putExtra("extra_is_fast_connection", false).putExtra("extra_user_choose_location_info", japan))
        assertEquals(3, LocationRepository.selectedLocation!!.locationId)
        assertEquals("Japan", (view(R.id.tv_location) as TextView).text.toString())

        tapConnect()
        // The user takes a few seconds to confirm.
        looper.idleFor(Duration.ofSeconds(4))
        confirm()
        awaitConnectCheck()

        assertTrue(VpnStatus.isVPNActive())
        // The host name and country come from VpnApiServer's reply for the Japan location.
        assertEquals("jp1.vpn.example", home.getCurrentServer()!!.hostName)
        assertEquals("Japan", home.getCurrentServer()!!.countryLong)
        assertTrue(PrefsUtil.isConnectedToServer(home))
        assertEquals(View.VISIBLE, view(R.id.layout_connected).visibility)
        assertEquals(View.VISIBLE, view(R.id.img_connected).visibility)
        assertEquals(View.INVISIBLE, view(R.id.infoLayout).visibility)
        assertEquals(View.GONE, view(R.id.pb_connect).visibility)
        assertEquals(home.getString(R.string.disconnect), (view(R.id.btn_connect) as TextView).text.toString())
        // The connected server is also saved in the "preferences" file under "current_server".
        val saved = home.getSharedPreferences("preferences", Context.MODE_PRIVATE)
        assertTrue(saved.getString("current_server", "")!!.contains("jp1.vpn.example"))

        // While connected the same control disconnects, with no dialog.
        val dialog = ShadowDialog.getLatestDialog()
        tapConnect()
        assertSame(dialog, ShadowDialog.getLatestDialog())
        assertFalse(VpnStatus.isVPNActive())
        assertFalse(PrefsUtil.isConnectedToServer(home))
        assertNull(home.getCurrentServer())
        assertFalse(saved.getBoolean("current_server_connected", true))
        assertEquals(View.GONE, view(R.id.layout_connected).visibility)
        assertEquals(View.VISIBLE, view(R.id.infoLayout).visibility)
        assertEquals(home.getString(R.string.connect), (view(R.id.btn_connect) as TextView).text.toString())
    }

    @Test
    fun withoutNetworkNoConnectionIsShownAndNothingStarts() {
        val cm = home.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network is what the activity reads as having no connection.
        shadowOf(cm).setActiveNetworkInfo(null)
        val dialog = ShadowDialog.getLatestDialog()
        tapConnect()
        assertEquals(home.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast())
        assertSame(dialog, ShadowDialog.getLatestDialog())
        assertFalse(VpnStatus.isVPNActive())
    }

    @Test
    fun confirmingAfterFiftySecondsStopsTheAttemptAndTheNextTapClearsIt() {
        tapConnect()
        // 51 seconds of looper time passes the fifty-second limit before the confirm, so the
        // confirm ends the attempt and sets connectTimedOut.
        looper.idleFor(Duration.ofSeconds(51))
        confirm()
        assertTrue(BaseActivity.connectTimedOut)
        assertEquals(View.GONE, view(R.id.pb_connect).visibility)
        looper.idleFor(Duration.ofMillis(20))
        // An empty hosts list shows that no server request was sent.
        assertTrue(VpnApiServer.hosts.isEmpty())
        assertFalse(VpnStatus.isVPNActive())

        // The next tap's delayed check clears the flag (and disconnects).
        tapConnect()
        // The tap posts a delayed check; 20 ms of looper time lets it run, which clears the flag.
        looper.idleFor(Duration.ofMillis(20))
        assertFalse(BaseActivity.connectTimedOut)
    }

    @Test
    fun aRejectedServerFetchEndsInTheResetState() {
        // The server rejects one request. A hosts list of size 1 after the wait shows the home
        // fetch sent a single request, and the screen returns to its idle state.
        VpnApiServer.rejectNext = 1
        tapConnect()
        confirm()
        awaitConnectCheck()
        assertEquals(1, VpnApiServer.hosts.size)
        assertFalse(VpnStatus.isVPNActive())
        assertFalse(PrefsUtil.isConnectedToServer(home))
        assertEquals(View.GONE, view(R.id.pb_connect).visibility)
        assertTrue(view(R.id.btn_connect).isEnabled)
        assertEquals(View.GONE, view(R.id.layout_connected).visibility)
    }
}
