package free.fast.unlimited.unblock.hotspot.vpn.free.model

/**
 * One drawer entry: its icon, its title and the action run when it is picked.
 */
class DrawerItem(val icon: Int, val title: String, val listener: OnClickListener) {

    /**
     * A fun interface, so Kotlin callers can pass a lambda.
     */
    fun interface OnClickListener {
        fun onClick()
    }
}
