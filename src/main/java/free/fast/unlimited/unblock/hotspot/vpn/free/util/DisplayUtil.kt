/*
 * Converts dp to whole pixels, rounding by adding 0.5 before truncation.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.util

import android.content.Context

object DisplayUtil {

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
