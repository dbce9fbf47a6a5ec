/*
 * Lets the user pick one of three protocol profiles, stored through PrefsUtil as 0, 1 or 2. On
 * creation it reads the stored value and swaps one row's not-selected icon for its selected icon.
 * Each row's click handler then sets all six icons, showing its own row as selected and the other
 * two as not selected, and writes its number back. The screen keeps no selection state of its own,
 * so the icons and the stored number are updated together in every handler.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import free.fast.unlimited.unblock.hotspot.vpn.free.R
import free.fast.unlimited.unblock.hotspot.vpn.free.ad.loader.AdLocation
import free.fast.unlimited.unblock.hotspot.vpn.free.util.PrefsUtil

class ProtocolActivity : BaseActivity() {
    /**
     * Shares the settings page's ad placement.
     */
    override fun getAdPlacement() = AdLocation.PAGE_SETTING

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_protocol)

        // Stored protocol profile: 0 = auto, 1 = UDP, 2 = TCP
        when (PrefsUtil.getProtocolProfile(this@ProtocolActivity)) {
            1 -> {
                // Only the chosen row's pair is swapped here; the other rows keep the visibility
                // they have in the layout.
                findViewById<ImageView>(R.id.udp_not_selected).visibility = View.GONE
                findViewById<ImageView>(R.id.udp_selected).visibility = View.VISIBLE
            }
            2 -> {
                findViewById<ImageView>(R.id.tcp_not_selected).visibility = View.GONE
                findViewById<ImageView>(R.id.tcp_selected).visibility = View.VISIBLE
            }
            else -> {
                findViewById<ImageView>(R.id.auto_not_selected).visibility = View.GONE
                findViewById<ImageView>(R.id.auto_selected).visibility = View.VISIBLE
            }
        }

        // Sets all six icons rather than one pair because the previous choice is not tracked, and
        // any of the other two rows could be the one currently marked.
        findViewById<LinearLayout>(R.id.protocol_auto).setOnClickListener {
            findViewById<ImageView>(R.id.auto_not_selected).visibility = View.GONE
            findViewById<ImageView>(R.id.auto_selected).visibility = View.VISIBLE

            findViewById<ImageView>(R.id.udp_not_selected).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.udp_selected).visibility = View.GONE

            findViewById<ImageView>(R.id.tcp_not_selected).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.tcp_selected).visibility = View.GONE

            // Writing 0 matches the else branch above, so auto reappears as selected the next time
            // the screen opens.
            PrefsUtil.setProtocolProfile(this@ProtocolActivity, 0)
        }

        findViewById<LinearLayout>(R.id.protocol_udp).setOnClickListener {
            findViewById<ImageView>(R.id.auto_not_selected).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.auto_selected).visibility = View.GONE

            findViewById<ImageView>(R.id.udp_not_selected).visibility = View.GONE
            findViewById<ImageView>(R.id.udp_selected).visibility = View.VISIBLE

            findViewById<ImageView>(R.id.tcp_not_selected).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.tcp_selected).visibility = View.GONE

            // Stored value 1 is read back by the first branch of the when above.
            PrefsUtil.setProtocolProfile(this@ProtocolActivity, 1)
        }

        findViewById<LinearLayout>(R.id.protocol_tcp).setOnClickListener {
            findViewById<ImageView>(R.id.auto_not_selected).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.auto_selected).visibility = View.GONE

            findViewById<ImageView>(R.id.udp_not_selected).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.udp_selected).visibility = View.GONE

            findViewById<ImageView>(R.id.tcp_not_selected).visibility = View.GONE
            findViewById<ImageView>(R.id.tcp_selected).visibility = View.VISIBLE

            // Stored value 2 is read back by the second branch of the when above.
            PrefsUtil.setProtocolProfile(this@ProtocolActivity, 2)
        }
    }
}
