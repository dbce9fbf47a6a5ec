/*
 * Shows a scrolling list of either free or premium VPN locations and hands the user's pick back to
 * the hosting activity. newInstance stores the list type and the currently selected location id as
 * arguments. The lazy adapter reads them when onViewCreated first attaches it to the RecyclerView.
 * Each tapped row goes through the adapter's callback. A free location, or a premium one for a
 * subscriber, is logged and returned through returnLocation, which sets the activity result and
 * finishes the activity. A premium tap without a subscription shows a toast and opens the
 * subscription screen instead.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import free.fast.unlimited.unblock.hotspot.vpn.free.App
import free.fast.unlimited.unblock.hotspot.vpn.free.R
import free.fast.unlimited.unblock.hotspot.vpn.free.api.model.LocationInfo
import free.fast.unlimited.unblock.hotspot.vpn.free.ui.activity.BaseActivity
import free.fast.unlimited.unblock.hotspot.vpn.free.ui.activity.GoogleServiceActivity
import free.fast.unlimited.unblock.hotspot.vpn.free.ui.adapter.CountryAdapter
import free.fast.unlimited.unblock.hotspot.vpn.free.util.LocationRepository
import free.fast.unlimited.unblock.hotspot.vpn.free.util.PrefsUtil

class CountrySelectFragment : LoadingFragment() {
    companion object {
        fun newInstance(premiumType: Boolean, locationId: Int): CountrySelectFragment {
            return CountrySelectFragment().apply {
                arguments = Bundle().apply {
                    // The boolean is stored as an int, true as 1 and false as 0; configType only
                    // compares against 0, so any nonzero value selects premium.
                    putInt("config_type", if (premiumType) 1 else 0)
                    putInt("location_id", locationId)
                }
            }
        }
    }

    /**
     * Without arguments both values fall back to 0, meaning the free list with location id 0.
     */
    private val configType by lazy { arguments?.getInt("config_type") ?: 0 }
    private val locationId by lazy { arguments?.getInt("location_id") ?: 0 }
    /**
     * This is first built in onViewCreated, so the activity must already be a BaseActivity there
     * or the cast throws.
     */
    private val adapter by lazy {
        CountryAdapter(
            activity as BaseActivity,
            if (configType == 0) {
                LocationRepository.freeLocations
            } else {
                LocationRepository.premiumLocations
            }, locationId
        ) {
            // The event name appends the tapped location's alias to a prefix, so alias "us" logs
            // "location_selection_free_us".
            if (configType == 0) {
                (context?.applicationContext as App?)?.analytics?.logEvent("location_selection_free_" + it.alias, Bundle())
                returnLocation(it)
            } else {
                // Non-subscribers stay on this screen; nothing is returned and the activity keeps
                // running.
                if (PrefsUtil.isSubscribed(context)) {
                    (context?.applicationContext as App?)?.analytics?.logEvent("location_selection_premium_" + it.alias, Bundle())
                    returnLocation(it)
                } else {
                    Toast.makeText(requireActivity(), R.string.paid_vpn, Toast.LENGTH_SHORT)
                        .show()
                    requireActivity().startActivity(Intent(requireActivity(), GoogleServiceActivity::class.java).putExtra("extra_source", "subscribe_from_country_list"))
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_country_select, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.country_recy).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.country_recy).adapter = adapter
    }

    private fun returnLocation(locationInfo: LocationInfo) {
        val data = Intent()

        // false tells the caller this is a manual choice, not a fast connection.
        data.putExtra("extra_is_fast_connection", false)
        data.putExtra("extra_user_choose_location_info", locationInfo)
        // The result is set before finish so the caller receives it; with no attached activity,
        // both calls are skipped.
        activity?.setResult(Activity.RESULT_OK, data)
        activity?.finish()
    }

}
