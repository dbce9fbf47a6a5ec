/*
 * True only when an active network exists and is connected; no active network gives false.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.util

import android.content.Context
import android.net.ConnectivityManager

object NetUtil {
    fun isNetworkConnected(context: Context): Boolean =
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
}
