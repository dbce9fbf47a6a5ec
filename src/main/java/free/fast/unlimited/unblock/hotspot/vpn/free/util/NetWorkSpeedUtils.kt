package free.fast.unlimited.unblock.hotspot.vpn.free.util

import android.app.Activity
import android.net.TrafficStats
import free.fast.unlimited.unblock.hotspot.vpn.free.R
import rx.Observable
import java.util.concurrent.TimeUnit

object NetWorkSpeedUtils {
    /**
     * When the speed line was last started, that is when the current connection came up.
     */
    var localtime: Long = 0

    /**
     * Every second, the bytes received over the last second, from the device's traffic counters.
     */
    fun showNetSpeed(activity: Activity): Observable<String> {
        // Reset on every call, so it marks the latest start.
        localtime = Clock.now()
        // The baseline is read when this method runs, not on subscribe, so the first value covers
        // the whole wait until the first tick.
        var last = TrafficStats.getTotalRxBytes()
        return Observable.interval(1, TimeUnit.SECONDS).map {
            val now = TrafficStats.getTotalRxBytes()
            // Integer kilobytes, for example 3000 bytes gives 2. Where the counters are
            // unsupported, both reads are -1, so the line shows 0.
            activity.getString(R.string.net_speed, (now - last) / 1024).also { last = now }
        }
    }
}
