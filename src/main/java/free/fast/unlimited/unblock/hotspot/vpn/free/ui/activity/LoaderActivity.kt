/*
 * Fetches the location list at startup by trying each host in VpnServerList.serversView in turn,
 * stores a good result in LocationRepository, then opens the next screen and finishes itself. A
 * request moves to the next host only through onError, which also receives the exception that
 * onNext throws for a bad result. After the last host fails, the screen shows an error and closes.
 * The extra_refresh flag changes both where a success leads and how back is handled; without it,
 * back must be pressed twice within 500 ms.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.ui.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.widget.Toast
import free.fast.unlimited.unblock.hotspot.vpn.free.R
import free.fast.unlimited.unblock.hotspot.vpn.free.ad.loader.AdLocation
import free.fast.unlimited.unblock.hotspot.vpn.free.api.VpnApiClient
import free.fast.unlimited.unblock.hotspot.vpn.free.api.model.LocationInfo
import free.fast.unlimited.unblock.hotspot.vpn.free.api.model.LocationRequestBody
import free.fast.unlimited.unblock.hotspot.vpn.free.api.model.Result
import free.fast.unlimited.unblock.hotspot.vpn.free.util.ApiServiceFactory
import free.fast.unlimited.unblock.hotspot.vpn.free.util.DeviceUtil
import free.fast.unlimited.unblock.hotspot.vpn.free.util.LocationRepository
import free.fast.unlimited.unblock.hotspot.vpn.free.util.PrefsUtil
import free.fast.unlimited.unblock.hotspot.vpn.free.util.DateUtil
import free.fast.unlimited.unblock.hotspot.vpn.free.util.VpnServerList
import java.util.Locale

class LoaderActivity : BaseActivity() {

    /**
     * Created on first use, which is the first loadLocations call.
     */
    private val dataSource: VpnApiClient by lazy { VpnApiClient(ApiServiceFactory.create(this)) }

    /**
     * True when the screen is opened with extra_refresh; a success then leads to CountryActivity,
     * and a single back press leaves.
     */
    private val isRefresh: Boolean by lazy { intent.getBooleanExtra("extra_refresh", false) }

    /**
     * Index into VpnServerList.serversView; the list must be non-empty, or onCreate fails on
     * get(0).
     */
    private var currentServerIndex = 0

    override fun getAdPlacement(): AdLocation {
        return AdLocation.PAGE_LOADING
    }

    override fun hasActionBar(): Boolean {
        return false
    }

    override fun showHomeAsUp(): Boolean {
        return false
    }

    override val showOptionsMenu = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_loader)
        // Stamped once, on the first start; CountryActivity reads it.
        if (PrefsUtil.getOpenFirstTime(this) == 0L) PrefsUtil.setOpenFirstTime(System.currentTimeMillis(), this)

        // Starts with the first host; onError walks the rest.
        loadLocations(VpnServerList.serversView.get(currentServerIndex))
    }

    private fun loadLocations(server: String) {
        // The package field joins packageName with the upper-cased country, so country "us" gives
        // "<package>:US", while language takes the lower-cased country; sign() runs after every
        // field is set and before build().
        subscriptions.add(applySchedulers(dataSource.fetchLocations(server, LocationRequestBody.newBuilder()
                .appName("1.3.0")
                .appPackageName(String.format("%s:%s", packageName, Locale.getDefault().country.toUpperCase()))
                .devType(android.os.Build.MANUFACTURER)
                .dui(DeviceUtil.getDeviceId(this)).userStatus(PrefsUtil.getSubscriptionStatus(this))
                .ip(DeviceUtil.getIpAddress())
                .language(Locale.getDefault().country.toLowerCase())
                .timeZone(DateUtil.getTimeZoneName())
                .sign()
                .build()))
                .subscribe(object : rx.Subscriber<Result<List<LocationInfo>>>() {

                    override fun onCompleted() {
                    }

                    // Falls back to the next host in the list before giving up.
                    override fun onError(e: Throwable) {
                        // With three hosts, a failure at index 2 raises the index to 3, which is
                        // not below 3, so the error toast and finish run.
                        currentServerIndex++
                        if (currentServerIndex < VpnServerList.serversView.size) {
                            loadLocations(VpnServerList.serversView.get(currentServerIndex))
                        } else {
                            e.printStackTrace()

                            Toast.makeText(this@LoaderActivity, R.string.load_location_error, Toast.LENGTH_SHORT).show()

                            finish()
                        }
                    }

                    override fun onNext(result: Result<List<LocationInfo>>) {
                        // Both the success code and a non-empty value are needed; the exception
                        // thrown otherwise is passed to onError under RxJava 1 rules, which tries
                        // the next host.
                        if (result.code == "000000" && result.value.isNotEmpty()) {
                            // The list is stored before any screen is opened.
                            LocationRepository.updateLocations(result.value)

                            // This screen is finished after moving on, so back does not return to it.
                            if (isRefresh) {
                                startActivity(Intent(this@LoaderActivity, CountryActivity::class.java))
                            } else if (PrefsUtil.isNeedWelcomeNew(this@LoaderActivity)) {
                                // A fresh install sees the welcome screen once; its "later" button goes on to HomeActivity.
                                PrefsUtil.setNeedWelcomeNew(false, this@LoaderActivity)
                                startActivity(Intent(this@LoaderActivity, WelcomeActivity::class.java))
                            } else {
                                startActivity(Intent(this@LoaderActivity, HomeActivity::class.java))
                            }
                            finish()
                        } else {
                            throw Exception(result.msg)
                        }
                    }
                }))
    }

    /**
     * Starts at 0, so a first press is measured against time since boot and shows the toast.
     */
    private var lastBackPressTime: Long = 0

    override fun onBackPressed() {
        // In refresh mode, one press leaves at once.
        if (isRefresh) {
            super.onBackPressed()
            return
        }
        val timeInMilliseconds = SystemClock.elapsedRealtime()

        // Presses at 10,000 and 10,300 ms are 300 ms apart, so the second one exits; at 10,000 and
        // 10,600 ms the toast shows again and the stored time moves to 10,600.
        if (timeInMilliseconds - lastBackPressTime >= 500) {
            Toast.makeText(this, getString(R.string.exit_again), Toast.LENGTH_SHORT).show()
            lastBackPressTime = timeInMilliseconds
        } else {
            super.onBackPressed()
        }
    }
}
