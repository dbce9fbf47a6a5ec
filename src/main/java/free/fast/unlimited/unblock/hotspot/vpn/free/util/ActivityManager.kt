package free.fast.unlimited.unblock.hotspot.vpn.free.util

import android.app.Activity

/**
 * The app's page manager: keeps the activities that set their content so they can all be closed
 * together.
 */
class ActivityManager {
    private val activities = ArrayList<Activity>()

    fun addActivity(activity: Activity) {
        // Duplicates are not filtered, and activities are never removed when they finish on their
        // own.
        activities.add(activity)
    }

    fun finishAll() {
        activities.forEach { it.finish() }
        // Clearing after finishing drops the references, so a second call finishes nothing.
        activities.clear()
    }
}
