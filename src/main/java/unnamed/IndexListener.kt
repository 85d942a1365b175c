/*
 * A single-method callback that receives a changed index as an Int.
 */
package unnamed

interface IndexListener {
    fun onIndexChanged(index: Int)
}
