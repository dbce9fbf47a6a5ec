/*
 * Picks one of three lazily created, reused strategies, using the VIP and ad-free flags first and
 * then how long ago lastShownTime was.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.ad.loader

object AdStrategyManager {

    private val vipStrategy by lazy { AdNoStrategy() }

    private val lessStrategy by lazy { AdLessStrategy() }

    private val moreStrategy by lazy { AdMoreStrategy() }

    fun getStrategy(isVip: Boolean, isAdFree: Boolean, days: Int = 10) : AdStrategy {
        return if (isVip) {
            vipStrategy
        }else if (isAdFree) {
            vipStrategy
        } else if (System.currentTimeMillis() - lastShownTime < days * 24 * 60 * 60 * 1000L) {
            lessStrategy
        }else{
            moreStrategy
        }
    }

    private var lastShownTime = 0L

    fun setLastShownTime(time: Long) {
        lastShownTime = time
    }

}
