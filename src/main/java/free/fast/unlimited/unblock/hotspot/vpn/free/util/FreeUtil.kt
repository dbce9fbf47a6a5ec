package free.fast.unlimited.unblock.hotspot.vpn.free.util

import com.google.android.gms.ads.InterstitialAd

/**
 * A process-wide holder that stays null until an interstitial is created.
 */
object FreeUtil {
    /**
     * Loaded when a connect is confirmed (BaseActivity.initAndLoadAd) and shown if a connect fails.
     */
    var mInterstitialAd: InterstitialAd? = null
}
