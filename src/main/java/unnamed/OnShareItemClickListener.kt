/*
 * Implemented by the share dialog's caller; position is the index of the tapped target.
 */
package unnamed

/** Told which share target the user picked, by its position in the share dialog. */
interface OnShareItemClickListener {
    fun onItemClick(position: Int)
}
