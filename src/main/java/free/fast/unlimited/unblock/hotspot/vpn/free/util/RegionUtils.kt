/*
 * Classifies the device by the prefix of its default time zone id and checks its locale country
 * against a list; every result is computed fresh on each call.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.util

import java.util.Locale
import java.util.TimeZone

object RegionUtils {

    @JvmStatic
    fun isIranTimeZone() = TimeZone.getDefault().id == "Asia/Tehran"

    /**
     * Text before the first slash: "America/New_York" gives "America", while an id with no slash
     * such as "UTC" is returned whole and matches no region below.
     */
    @JvmStatic
    private val timeZoneRegion get() = TimeZone.getDefault().id.substringBefore('/')

    @JvmStatic
    fun isAsia() = listOf("Asia").contains(timeZoneRegion)

    /**
     * Zones such as "Indian/Maldives" count as Oceania here.
     */
    @JvmStatic
    fun isOceania() = listOf("Australia", "Pacific", "Indian", "Antarctica").contains(timeZoneRegion)

    @JvmStatic
    fun isAmericas() = listOf("America").contains(timeZoneRegion)

    @JvmStatic
    fun isEuropeOrAtlantic() = listOf("Europe", "Atlantic").contains(timeZoneRegion)

    @JvmStatic
    fun isAfrica() = listOf("Africa").contains(timeZoneRegion)

    // "*" matches every country, "0" none, otherwise a comma separated list of country codes
    @JvmStatic
    fun isCountryCodeMatch(localInfo: String): Boolean = when (localInfo) {
        "*" -> true
        "0" -> false
        else -> localInfo.split(",").contains(Locale.getDefault().country)
    }

}
