/*
 * Holds an app update's version, title, content and force-update flag as mutable strings.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.api.model

data class UpdateInfo(var updateVersion: String = "", var updateTitle: String = "", var updateContent: String = "", var forceUpdate: String = "")
