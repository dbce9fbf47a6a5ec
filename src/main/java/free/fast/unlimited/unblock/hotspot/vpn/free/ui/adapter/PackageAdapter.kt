/*
 * Supplies the rows of the app list, each with an app's icon, its label and a switch that is on
 * unless the package is in the stored set of apps excluded from the VPN. loadPackages must run
 * before any rows appear; it queries and sorts on the calling thread, then publishes on the UI
 * thread. Each switch carries its package name in its tag, which the listener reads to update that
 * set through PrefsUtil.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.ui.adapter

import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.recyclerview.widget.RecyclerView

import free.fast.unlimited.unblock.hotspot.vpn.free.R
import free.fast.unlimited.unblock.hotspot.vpn.free.util.PrefsUtil
import free.fast.unlimited.unblock.hotspot.vpn.free.util.inflate

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_package.*

class PackageAdapter(private val context: Context) :
        RecyclerView.Adapter<PackageAdapter.PackageViewHolder>() {
    // Empty until loadPackages publishes, so getItemCount starts at zero.
    private var packages = listOf<PackageInfo>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackageViewHolder =
            PackageViewHolder(parent.inflate(R.layout.item_package))

    override fun getItemCount(): Int = packages.size

    override fun onBindViewHolder(holder: PackageViewHolder, position: Int) {
        holder.bindPackage(packages[position])
    }

    // Lists only apps that have a launcher entry, sorted by their label.
    fun loadPackages(activity: Activity,loadFinish:()->Unit) {
        // When packageManager is null the whole block is skipped, including the loadFinish
        // callback.
        context.packageManager?.apply {
            // Querying every installed package can be slow, so callers run this off the UI thread,
            // as AppFilterActivity does.
            val loaded = getInstalledPackages(PackageManager.GET_ACTIVITIES)
                    .filter { getLaunchIntentForPackage(it.packageName) != null }
                    .sortedWith(AppLabelComparator(this))
            // The list field is assigned and the change announced on the UI thread, as
            // RecyclerView requires.
            activity.runOnUiThread{
                packages = loaded
                notifyDataSetChanged()
                loadFinish()
            }
        }
    }

    class PackageViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
            LayoutContainer {
        fun bindPackage(item: PackageInfo) {
            containerView.context.let { context ->
                appIconIv.setImageDrawable(item.applicationInfo.loadIcon(context.packageManager))
                appNameTv.text = item.applicationInfo.loadLabel(context.packageManager)
                // The tag is set before isChecked because a listener left over from an earlier
                // bind of this recycled row may fire on that change and reads the tag; it then
                // writes back the state the prefs already hold.
                appStatusSwitch.tag = item.packageName
                appStatusSwitch.isChecked =
                        !PrefsUtil.getDisallowedVpnApps(context).contains(item.packageName)
                appStatusSwitch.setOnCheckedChangeListener(AppCheckedChangeListener(context))
            }
        }

        // A checked switch removes the app from the set of apps excluded from the VPN.
        private class AppCheckedChangeListener(private val context: Context) : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                if (isChecked) {
                    // filter on a set returns a List, so toSet rebuilds a set without this package
                    // name.
                    val set=PrefsUtil.getDisallowedVpnApps(context)
                            .filter { button.tag != it }
                            .toSet()
                    PrefsUtil.setDisallowedVpnApps(context,set)
                } else {
                    val set=PrefsUtil.getDisallowedVpnApps(context)
                    // Adding a name already present leaves the set unchanged.
                    set.add(button.tag.toString())
                    PrefsUtil.setDisallowedVpnApps(context,set)
                }
            }
        }
    }

    class AppLabelComparator(private val manager: PackageManager) : Comparator<PackageInfo> {
        override fun compare(first: PackageInfo, second: PackageInfo): Int {
            // Labels are compared with String's natural, case-sensitive order, so "Zoom" sorts
            // before "app".
            return compareValues(manager.getApplicationLabel(first.applicationInfo).toString(),
                    manager.getApplicationLabel(second.applicationInfo).toString())
        }
    }
}
