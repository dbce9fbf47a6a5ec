/*
 * Tests LoaderActivity, which fetches locations from a local VpnApiServer on Schedulers.io(),
 * fills LocationRepository, and opens the next screen. That screen is WelcomeActivity on first
 * run, HomeActivity after that, and CountryActivity when launched with extra_refresh. setUp clears
 * the prefs so first-run state starts fresh, and tearDown stops the server and clears the URL
 * property. waitFor links the background request to the main looper by sleeping real time, then
 * running what the request posted. Other tests cover moving on to the next host in
 * VpnServerList.serversView, the back-press rule, fixed request signs, and how the repository
 * splits locations and restores the recent one.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free

import android.content.Intent
import android.net.Uri
import android.os.Looper
import free.fast.unlimited.unblock.hotspot.vpn.free.api.model.LocationInfo
import free.fast.unlimited.unblock.hotspot.vpn.free.api.model.LocationRequestBody
import free.fast.unlimited.unblock.hotspot.vpn.free.api.model.ServerRequestBody
import free.fast.unlimited.unblock.hotspot.vpn.free.stub.VpnApiServer
import free.fast.unlimited.unblock.hotspot.vpn.free.ui.activity.CountryActivity
import free.fast.unlimited.unblock.hotspot.vpn.free.ui.activity.HomeActivity
import free.fast.unlimited.unblock.hotspot.vpn.free.ui.activity.LoaderActivity
import free.fast.unlimited.unblock.hotspot.vpn.free.ui.activity.WelcomeActivity
import free.fast.unlimited.unblock.hotspot.vpn.free.util.ApiServiceFactory
import free.fast.unlimited.unblock.hotspot.vpn.free.util.LocationRepository
import free.fast.unlimited.unblock.hotspot.vpn.free.util.PrefsUtil
import free.fast.unlimited.unblock.hotspot.vpn.free.util.VpnServerList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoaderTest {
    /**
     * A getter, so each use reads the application of the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // commit() writes at once, so the first-run flags are empty before any activity reads
        // them.
        PrefsUtil.getPrefs(app).edit().clear().commit()
    }

    @After
    fun tearDown() {
        VpnApiServer.stop()
        System.clearProperty(ApiServiceFactory.API_URL_PROPERTY)
    }

    private fun startStandIn(): Int {
        val port = VpnApiServer.start(0)
        // The activity reads this property as its API base, so it must be set before launch.
        System.setProperty(ApiServiceFactory.API_URL_PROPERTY, "http://127.0.0.1:$port")
        return port
    }

    private fun launch(refresh: Boolean = false): LoaderActivity =
            Robolectric.buildActivity(LoaderActivity::class.java, Intent(app, LoaderActivity::class.java).putExtra("extra_refresh", refresh)).setup().get()

    /** The request runs on Schedulers.io(): wait real time, then run what it posted to the main looper. */
    private fun waitFor(done: () -> Boolean) {
        // A 15-second real-time limit. The assertTrue after the loop fails the test if the
        // condition never became true.
        val end = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(done())
    }

    private fun nextScreen(activity: LoaderActivity): String {
        // peek does not consume the intent, so nextStartedActivity below still returns it.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        // The loader leaves the back stack once the next screen is open.
        assertTrue(activity.isFinishing)
        return shadowOf(activity).nextStartedActivity.component!!.className
    }

    @Test
    fun loadFillsRepositoryAndOpensWelcomeOnceThenHomeOrCountry() {
        startStandIn()
        // On first run Welcome opens, the welcome flag turns off and the first-open time is
        // stored, so the second launch goes to Home.
        assertEquals(WelcomeActivity::class.java.name, nextScreen(launch()))
        assertFalse(PrefsUtil.isNeedWelcomeNew(app))
        assertNotEquals(0L, PrefsUtil.getOpenFirstTime(app))
        // The split into free ids 1 and 2 and premium ids 3 and 4 comes from the location list
        // that VpnApiServer returns.
        assertEquals(listOf(1, 2), LocationRepository.freeLocations.map { it.locationId })
        assertEquals(listOf(3, 4), LocationRepository.premiumLocations.map { it.locationId })
        assertEquals(HomeActivity::class.java.name, nextScreen(launch()))
        // With refresh true the loader opens CountryActivity, even though welcome has already been
        // shown.
        assertEquals(CountryActivity::class.java.name, nextScreen(launch(refresh = true)))
        // Each load asked only the first host.
        assertEquals(List(3) { Uri.parse(VpnServerList.serversView[0]).host }, VpnApiServer.hosts)
    }

    @Test
    fun everyHostFailingShowsErrorAndCloses() {
        startStandIn()
        // Stopped right after it starts, so the URL points at a port where nothing listens and
        // every request fails to connect.
        VpnApiServer.stop()
        val activity = launch()
        waitFor { activity.isFinishing }
        assertEquals(app.getString(R.string.load_location_error), ShadowToast.getTextOfLatestToast())
        // On failure the loader only toasts and finishes; no next screen is started.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun rejectedSignOrEmptyListMovesToNextHost() {
        startStandIn()
        VpnApiServer.rejectNext = 1
        // One rejected sign, then one empty list: the first two hosts fail in turn and the third
        // succeeds, so hosts holds the first three serversView entries in order.
        VpnApiServer.emptyNext = 1
        assertEquals(WelcomeActivity::class.java.name, nextScreen(launch()))
        assertEquals(VpnServerList.serversView.take(3).map { Uri.parse(it).host }, VpnApiServer.hosts)
    }

    @Test
    fun backMustBePressedTwiceWithin500msOutsideRefresh() {
        // While the locations load: this server takes the request and never answers.
        val silent = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        // The socket is never accepted or read, so the loader stays on screen while the back
        // presses are tested.
        System.setProperty(ApiServiceFactory.API_URL_PROPERTY, "http://127.0.0.1:${silent.localPort}")
        val controller = Robolectric.buildActivity(LoaderActivity::class.java).setup()
        val activity = controller.get()
        // elapsedRealtime on a device that has been up a while
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.onBackPressed()
        assertEquals(app.getString(R.string.exit_again), ShadowToast.getTextOfLatestToast())
        // 600 ms is past the 500 ms window, so the next press counts as a new first press and does
        // not finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        // This press comes 400 ms after the one before, inside the window, so the loader finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        activity.onBackPressed()
        assertTrue(activity.isFinishing)

        val refreshController = Robolectric.buildActivity(LoaderActivity::class.java,
                Intent(app, LoaderActivity::class.java).putExtra("extra_refresh", true)).setup()
        // In refresh mode a single press finishes the loader.
        refreshController.get().onBackPressed()
        assertTrue(refreshController.get().isFinishing)
        controller.pause().stop().destroy()
        refreshController.pause().stop().destroy()
        // The silent socket is closed only after both activities are destroyed.
        silent.close()
    }

    @Test
    fun requestSignsHashTheirFieldsInOrder() {
        // The expected signs are fixed strings. Changing the field order, or how an unset field is
        // written, changes them.
        assertEquals("579DA240070DEDD349D7B0894364512E", LocationRequestBody.newBuilder().appName("a").appPackageName("p")
                .devType("d").dui("u").ip("i").language("l").timeZone("t").userStatus(1).sign().build().sign)
        // Unset strings count as "null".
        assertEquals("9714C74486569AC9EADC3D43CA32C43E", LocationRequestBody.newBuilder().sign().build().sign)
        // ip and protocol are left out.
        assertEquals("224E14AC15FBE80D6E7572F12DED9E3E", ServerRequestBody.newBuilder().dui("u").firstRunDate("f").locate("l")
                .locationId(7).serverWanted("s").userStatus(2).ip("x").protocol(3).sign().build().sign)
    }

    @Test
    fun repositorySplitsByPremiumAndRestoresRecentLocation() {
        // Saved before updateLocations, which looks up the selection from this id.
        PrefsUtil.setRecentLocationId(app, 3)
        // Level 2 (id 5) lands in neither list: 0 gives free, 1 gives premium.
        LocationRepository.updateLocations(listOf(LocationInfo(1, "A", "a", 0), LocationInfo(3, "C", "c", 1), LocationInfo(5, "E", "e", 2)))
        assertEquals(listOf(1), LocationRepository.freeLocations.map { it.locationId })
        assertEquals(listOf(3), LocationRepository.premiumLocations.map { it.locationId })
        assertEquals(3, LocationRepository.selectedLocation?.locationId)

        // The saved id is no longer offered: nothing is selected and the saved id stays.
        LocationRepository.updateLocations(listOf(LocationInfo(1, "A", "a", 0)))
        assertNull(LocationRepository.selectedLocation)
        assertEquals(3, PrefsUtil.getRecentLocationId(app))
        // Setting selectedLocation writes its id as the recent id, here replacing 3 with 1.
        LocationRepository.selectedLocation = LocationRepository.freeLocations[0]
        assertEquals(1, PrefsUtil.getRecentLocationId(app))
    }
}
