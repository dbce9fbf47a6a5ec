package free.fast.unlimited.unblock.hotspot.vpn.free.util

import java.text.DecimalFormat

// Store amounts are micro-units of the currency (1,000,000 is one unit), shown in cents and
// rounded: 4990000 gives "4.99", 47990000 / 12 gives "4.00".
fun Float.toPrice(): String = DecimalFormat("0.00").format(this / 1_000_000.0)

/**
 * This works the same way as the Float form, so 5990000 gives "5.99".
 */
fun Long.toPrice(): String = DecimalFormat("0.00").format(this / 1_000_000.0)
