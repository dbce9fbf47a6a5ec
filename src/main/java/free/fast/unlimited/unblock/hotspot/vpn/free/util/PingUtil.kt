package free.fast.unlimited.unblock.hotspot.vpn.free.util

import java.net.HttpURLConnection
import java.net.URL

object PingUtil {
    /**
     * The mean time in ms of count requests to url, each with the given timeout in ms; Long.MAX_VALUE
     * when one fails.
     */
    fun ping(url: String, count: Int, timeout: Int): Long {
        var total = 0L
        repeat(count) {
            val start = Clock.now()
            try {
                (URL(url).openConnection() as HttpURLConnection).apply {
                    connectTimeout = timeout
                    readTimeout = timeout
                    // Reading responseCode is what sends the request and waits for the reply, and
                    // the value itself is unused.
                    responseCode
                    disconnect()
                }
            } catch (e: Exception) {
                // One failure ends the whole run at once and drops the time summed so far.
                return Long.MAX_VALUE
            }
            total += Clock.now() - start
        }
        return total / count
    }
}
