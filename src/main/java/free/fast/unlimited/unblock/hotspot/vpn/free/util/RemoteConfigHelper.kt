/*
 * Configures Firebase Remote Config with a minimum fetch interval and local defaults, then starts
 * a fetch.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.util

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import free.fast.unlimited.unblock.hotspot.vpn.free.R

object RemoteConfigHelper {

    @JvmStatic
    fun fetchRemoteConfig() {

        val remoteConfig = FirebaseRemoteConfig.getInstance()

        remoteConfig.setConfigSettings(
            FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false)
                .setMinimumFetchIntervalInSeconds(4200)
                .build()
        )

        remoteConfig.setDefaults(R.xml.remote_config_defaults)

        try {
            // The fetch runs asynchronously, and the fetched values are not activated here.
            remoteConfig.fetch()
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }
}
