/*
 * Feeds a list of DrawerItem entries to an AdapterView; each row shows the item's icon, loaded
 * through Picasso, and its title.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso

import free.fast.unlimited.unblock.hotspot.vpn.free.R
import free.fast.unlimited.unblock.hotspot.vpn.free.model.DrawerItem

class DrawerAdapter(private val context: Context, private val items: List<DrawerItem>, private val picasso: Picasso) : BaseAdapter() {

    override fun getCount() = items.size

    override fun getItem(position: Int) = items[position]

    /**
     * The position serves as the row id; the adapter keeps no other key.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused when given, else item_drawer is inflated; both paths reset icon
        // and title, so a reused row keeps no old values.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_drawer, parent, false)
        picasso.load(items[position].icon).into(view.findViewById<ImageView>(R.id.drawer_item_icon))
        view.findViewById<TextView>(R.id.drawer_item_title).text = items[position].title
        return view
    }
}
