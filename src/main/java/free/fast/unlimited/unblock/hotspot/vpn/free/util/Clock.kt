package free.fast.unlimited.unblock.hotspot.vpn.free.util

/**
 * Milliseconds on the same clock as System.currentTimeMillis().
 */
object Clock {
    /**
     * Wall-clock time, which can jump when the device clock is changed.
     */
    fun now(): Long = System.currentTimeMillis()
}
