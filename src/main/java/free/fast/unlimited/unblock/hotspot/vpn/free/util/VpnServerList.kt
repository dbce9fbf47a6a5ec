/*
 * Builds a list of six server URLs once, when the object is first used, choosing its order by
 * time-zone region, then maybe swapping each adjacent pair.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.util

import java.util.ArrayList
import java.util.Random

object VpnServerList {
    private val servers: MutableList<String> = ArrayList()

    /**
     * Read-only view of the same list.
     */
    val serversView: List<String> = servers

    init {
        // Branches are tested in order, so Asia and Oceania win first; ids that match no region,
        // such as "UTC", get the same order as Europe.
        when {
            RegionUtils.isAsia() || RegionUtils.isOceania() -> {
                servers.add("http://echo.example")
                servers.add("http://foxtrot.example")
                servers.add("http://charlie.example")
                servers.add("http://delta.example")
                servers.add("http://alpha.example")
                servers.add("http://bravo.example")
            }
            RegionUtils.isAmericas() -> {
                servers.add("http://alpha.example")
                servers.add("http://bravo.example")
                servers.add("http://charlie.example")
                servers.add("http://delta.example")
                servers.add("http://echo.example")
                servers.add("http://foxtrot.example")
            }
            RegionUtils.isEuropeOrAtlantic() || RegionUtils.isAfrica() -> {
                servers.add("http://charlie.example")
                servers.add("http://delta.example")
                servers.add("http://echo.example")
                servers.add("http://foxtrot.example")
                servers.add("http://alpha.example")
                servers.add("http://bravo.example")
            }
            else -> {
                servers.add("http://charlie.example")
                servers.add("http://delta.example")
                servers.add("http://echo.example")
                servers.add("http://foxtrot.example")
                servers.add("http://alpha.example")
                servers.add("http://bravo.example")
            }
        }

        // Randomly swap the two entries of each pair
        if (Random().nextBoolean()) {
            // One coin flip swaps all three pairs or none: alpha, bravo, charlie, delta, echo,
            // foxtrot becomes bravo, alpha, delta, charlie, foxtrot, echo. In this idiom the right
            // side is read first, the also block writes the old first value into the second slot,
            // and then the assignment runs. Every branch adds exactly six entries, so indexes 0 to
            // 5 exist.
            servers[0] = servers[1].also { servers[1] = servers[0] }
            servers[2] = servers[3].also { servers[3] = servers[2] }
            servers[4] = servers[5].also { servers[5] = servers[4] }
        }
    }
}
