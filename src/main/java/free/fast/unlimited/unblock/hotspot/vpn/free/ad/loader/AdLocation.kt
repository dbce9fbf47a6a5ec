/*
 * Screens and the dialog for which each strategy decides allowed formats.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.ad.loader

enum class AdLocation {
    PAGE_LAUNCHER,
    PAGE_WELCOME,
    PAGE_LOADING,
    PAGE_HOME,
    PAGE_IAP,
    
    PAGE_HELP,
    PAGE_SETTING,
    PAGE_SUB,
    DIALOG,
}
