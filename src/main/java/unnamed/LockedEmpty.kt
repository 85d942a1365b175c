/*
 * Wraps the object held in locked and prints it as Empty[locked].
 */
package unnamed

class LockedEmpty(@JvmField val locked: Any) {
    override fun toString(): String = "Empty[$locked]"
}
