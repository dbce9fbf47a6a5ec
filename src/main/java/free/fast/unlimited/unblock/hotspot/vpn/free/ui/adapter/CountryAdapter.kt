/*
 * Feeds a RecyclerView with country rows and, optionally, native-ad rows between them. The
 * constructor builds an internal list. When the sub-page ad policy is native and the first country
 * is not premium, a dummy entry follows every second real country. getItemViewType then marks
 * every third position as an ad, which lines up with those dummy slots. Country holders are
 * rebound each time they are bound, while ad holders load their ad once, when they are created.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import free.fast.unlimited.unblock.hotspot.vpn.free.R
import free.fast.unlimited.unblock.hotspot.vpn.free.ad.displayNativeAd
import free.fast.unlimited.unblock.hotspot.vpn.free.ad.loader.AdLocation
import free.fast.unlimited.unblock.hotspot.vpn.free.api.model.LocationInfo
import free.fast.unlimited.unblock.hotspot.vpn.free.ui.activity.BaseActivity
import free.fast.unlimited.unblock.hotspot.vpn.free.util.IDProvider
import free.fast.unlimited.unblock.hotspot.vpn.free.util.PrefsUtil
import free.fast.unlimited.unblock.hotspot.vpn.free.util.inflate

import kotlinx.android.extensions.LayoutContainer

class CountryAdapter(private val activity: BaseActivity,
                     countryList: List<LocationInfo>,
                     private val connectedLocationId: Int,
                     private val itemClick: (LocationInfo) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val VIEW_TYPE_NATIVE = 0
        private const val VIEW_TYPE_SERVER = 1
    }

    /**
     * Display list of real countries plus dummy ad entries; its size is the adapter's item count.
     */
    private val countries = mutableListOf<LocationInfo>()
    /**
     * Cleared in init only when the first country has premium == 1. getItemViewType also reads it,
     * so the list layout and the view types stay in step.
     */
    private var showAds = true

    init {
        countries.clear()
        if (activity.getAdPolicy().isNative(AdLocation.PAGE_SUB)) {
            countryList.firstOrNull()?.apply {
                if (premium == 1) showAds = false
            }
            countryList.forEachIndexed { index, locationInfo ->
                countries.add(locationInfo)
                // Example: with A, B, C the list becomes A, B, dummy, C. A trailing odd country
                // gets no dummy after it.
                if ((index + 1) % 2 == 0 && showAds) {
                    countries.add(LocationInfo(0, "", "", 0)) // placeholder for an ad row
                }
            }
        } else {
            countries.addAll(countryList)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // This must mirror the init layout. Dummies sit at indexes 2, 5, 8 and so on, exactly
        // where (position + 1) % 3 == 0; for example, index 2 gives 3 % 3 == 0.
        return if (activity.getAdPolicy().isNative(AdLocation.PAGE_SUB) && (position + 1) % 3 == 0 && showAds) VIEW_TYPE_NATIVE else VIEW_TYPE_SERVER
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_SERVER -> CountryViewHolder(parent.inflate(R.layout.item_recycle_country))
            else -> AdViewHolder(parent.inflate(R.layout.item_adv))
        }
    }

    override fun getItemCount() = countries.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Ad holders are not bound here, so the dummy LocationInfo at their position is never
        // read.
        if (holder is CountryViewHolder) {
            holder.bindItem(countries[position], activity.picasso, connectedLocationId, itemClick)
        }
    }

    class CountryViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bindItem(item: LocationInfo, imageLoader: Picasso?, connectedLocationId: Int, click: (item: LocationInfo) -> Unit) {
            containerView.apply {
                val context = containerView.context
                // getIdentifier returns 0 when no drawable matches the lower-cased alias.
                // takeUnless turns that 0 into null, so the fallback drawable is used instead.
                val resourceID = context.resources.getIdentifier(item.alias.toLowerCase(), "drawable", context.packageName).takeUnless { it == 0 }
                        ?: R.drawable.button
                imageLoader?.load(resourceID)?.into(findViewById<ImageView>(R.id.country_img_flag))
                val tvCountry = findViewById<TextView>(R.id.country_tv_name)
                tvCountry.text = item.name
                // A row counts as connected only if its id matches and its premium flag equals the
                // user's subscription state (1 when subscribed, 0 when not). This tells apart a
                // free entry and a premium entry that share an id.
                if (item.locationId == connectedLocationId && item.premium == if (PrefsUtil.isSubscribed(context)) 1 else 0) {
                    with(containerView) {
                        containerView.setBackgroundColor(context.resources.getColor(R.color.country_connected_bg))
                        findViewById<ImageView>(R.id.country_img_sign).visibility = View.GONE
                        findViewById<TextView>(R.id.country_connected).visibility = View.VISIBLE
                    }
                    // A no-op listener replaces any listener left over from a recycled row, so
                    // tapping the connected row does nothing.
                    itemView.setOnClickListener(NoOpClickListener)
                } else {
                    with(containerView) {
                        background = context.resources.getDrawable(R.drawable.selector_item_server)
                        findViewById<ImageView>(R.id.country_img_sign).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.country_connected).visibility = View.GONE
                        // Badge choice: free for premium 0, pro for a premium server when
                        // subscribed, and the VIP badge otherwise.
                        if (item.premium == 0) {
                            imageLoader?.load(R.drawable.sign_free)?.into(findViewById<ImageView>(R.id.country_img_sign))
                        } else {
                            if (PrefsUtil.isSubscribed(context)) {
                                imageLoader?.load(R.drawable.sign_pro)?.into(findViewById<ImageView>(R.id.country_img_sign))
                            } else {
                                imageLoader?.load(R.drawable.ic_vip_server_list)?.into(findViewById<ImageView>(R.id.country_img_sign))
                            }
                        }
                    }
                    // The listener is set on every bind because holders are reused across
                    // positions and items.
                    itemView.setOnClickListener(ItemClickListener(click, item))
                }
            }
        }

        private object NoOpClickListener : View.OnClickListener {
            override fun onClick(view: View?) {}
        }

        private class ItemClickListener(private val click: (item: LocationInfo) -> Unit, private val item: LocationInfo) : View.OnClickListener {
            override fun onClick(view: View?) {
                click(item)
            }
        }

    }

    class AdViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        init {
            // The ad is requested once per holder at creation, not on each bind, so a recycled ad
            // row keeps whatever it already shows.
            loadAd()
        }

        private fun loadAd() {
            containerView.context.apply {
                // The first callback does nothing. The second calls loadAd again, which requests a
                // new ad into the same container each time that callback fires.
                displayNativeAd(IDProvider.facebookNativeBanner(),
                        IDProvider.adMobNativeCountryList(),
                        this@AdViewHolder.containerView.findViewById<FrameLayout>(R.id.fl_adv),
                        R.layout.list_item_facebook_ad,
                        R.layout.list_item_ad,
                        {},
                        { loadAd() },
                        isMedium = true)
            }
        }
    }

}
