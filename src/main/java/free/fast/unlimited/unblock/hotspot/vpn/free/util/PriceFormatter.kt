package free.fast.unlimited.unblock.hotspot.vpn.free.util

import java.text.DecimalFormat

// Store amounts are micro-units of the currency (1,000,000 is one unit): 4990000 gives "4.99",
// 750 gives "0.00075".
fun Float.toPrice(): String = DecimalFormat("0.00####").format(this / 1_000_000.0)

fun Long.toPrice(): String = DecimalFormat("0.00####").format(this / 1_000_000.0)
