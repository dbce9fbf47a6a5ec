/*
 * Shows the user's launchable apps in a list, with a progress bar until the list is ready.
 * onCreate attaches the adapter first, then loads packages on a background thread; the adapter's
 * completion callback hides the progress bar and reveals the list.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.ui.activity

import android.os.Bundle

import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager

import free.fast.unlimited.unblock.hotspot.vpn.free.R
import free.fast.unlimited.unblock.hotspot.vpn.free.ad.loader.AdLocation
import free.fast.unlimited.unblock.hotspot.vpn.free.ui.adapter.PackageAdapter

import kotlinx.android.synthetic.main.activity_app_filter.*

import org.jetbrains.anko.doAsync

class AppFilterActivity : BaseActivity() {
    override fun getAdPlacement(): AdLocation = AdLocation.PAGE_SETTING
    private val adapter by lazy {
        PackageAdapter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_filter)
        appRv.layoutManager = LinearLayoutManager(this)
        appRv.adapter = adapter
        // The package query runs off the main thread, and loadPackages calls its callback through
        // runOnUiThread, so changing views inside it is allowed.
        doAsync {
            adapter.loadPackages(this@AppFilterActivity) {
                loadingProgressBar.isGone = true
                appRv.isVisible = true
            }
        }
    }
}
