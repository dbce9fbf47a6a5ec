/*
 * Keeps the server list split into free and premium groups, along with the location the user last
 * selected. updateLocations replaces both groups and restores the selection from the stored recent
 * location id. Assigning selectedLocation stores its id so it can be restored later.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.util

import free.fast.unlimited.unblock.hotspot.vpn.free.App
import free.fast.unlimited.unblock.hotspot.vpn.free.api.model.LocationInfo

object LocationRepository {

    private val freeLocationsBacking = mutableListOf<LocationInfo>()
    /**
     * Read-only view of the backing list, so readers see the contents left by the latest
     * updateLocations call.
     */
    val freeLocations: List<LocationInfo> = freeLocationsBacking

    private val premiumLocationsBacking = mutableListOf<LocationInfo>()
    val premiumLocations: List<LocationInfo> = premiumLocationsBacking

    fun updateLocations(locations: List<LocationInfo>) {

        freeLocationsBacking.clear()
        // Only premium values 0 and 1 are sorted; an entry with premium 2 ends up in neither list.
        freeLocationsBacking.addAll(locations.filter { it.premium == 0 })

        premiumLocationsBacking.clear()
        premiumLocationsBacking.addAll(locations.filter { it.premium == 1 })

        // If no location matches the stored id, this sets null; the setter skips storing null, so
        // the stored id survives for the next update.
        selectedLocation = locations.firstOrNull { it.locationId == PrefsUtil.getRecentLocationId(App.getInstance()) }
    }

    var selectedLocation: LocationInfo? = null
        set(value) {
            field = value
            if (value != null) {
                PrefsUtil.setRecentLocationId(App.getInstance(), value.locationId)
            }
        }
}
