package free.fast.unlimited.unblock.hotspot.vpn.free.util

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.Window
import android.view.WindowManager

object BatteryUtil {

    // The window takes no focus while it is shown, so showing it leaves the screen's bars as they are.
    @JvmStatic
    fun prepareWindow(window: Window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    /**
     * Undoes prepareWindow, so the window can take focus again.
     */
    @JvmStatic
    fun restoreWindow(window: Window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    // Opens the system's battery optimisation settings.
    @JvmStatic
    fun openBatterySettings(activity: Activity) {
        // startActivity throws when no screen on the device handles this action.
        activity.startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
    }
}
