/*
 * Base fragment that owns a non-cancelable loading dialog, built lazily from the host activity
 * with horizontal padding, and dismisses it when the fragment is destroyed.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.ui.fragment

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import free.fast.unlimited.unblock.hotspot.vpn.free.R
import free.fast.unlimited.unblock.hotspot.vpn.free.util.DisplayUtil

open class LoadingFragment : Fragment() {

    private val loadingDialog by lazy {
        // activity!! needs the fragment attached the first time the dialog is accessed.
        AlertDialog.Builder(activity!!, R.style.dialog).create().let { dialog ->
            LayoutInflater.from(activity).inflate(R.layout.layout_loading, null).apply {
                visibility = View.VISIBLE
                // 66dp is converted to pixels and used as both left and right spacing.
                val padding = DisplayUtil.dpToPx(activity!!, 66f)
                dialog.setView(this, padding, 0, padding, 0)

                dialog.setCancelable(false)
            }
            dialog
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (loadingDialog.isShowing) loadingDialog.dismiss()
    }
}
