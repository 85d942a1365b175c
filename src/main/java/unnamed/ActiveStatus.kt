/*
 * Singleton yo3 implementation whose string form is the fixed label "Active".
 */
package unnamed

object ActiveStatus : yo3 {

    override fun toString(): String = "Active"
}
