/*
 * View helpers: inflate a layout with this ViewGroup as parent, not attached by default, and a
 * test for null or empty text.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}

fun isEmptyText(text: CharSequence?) = text.isNullOrEmpty()
