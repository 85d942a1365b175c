/*
 * Callback for taps on layout entries. Each value is passed as Any, so the implementer converts it
 * to the type it needs.
 */
package unnamed

/** A tap on a layout entry: its index, jumpNo (the kind of page) and jump code (the page's id). */
interface JumpListener {
    fun onJump(rawIndex: Any, rawJumpNo: Any, rawJumpCode: Any)
}
