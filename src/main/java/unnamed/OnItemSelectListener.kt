/*
 * Callback that receives the position of the selected payment type.
 */
package unnamed

interface OnItemSelectListener {
    fun onPayTypeSelected(position: Int)
}
