/*
 * Single-method interface, so a Kotlin lambda can implement it.
 */
package unnamed

/** Told which share target the user picked in BottomShareDialog: 0 WeChat, 1 Moments. */
fun interface ShareListener {
    fun onShare(type: Int)
}
