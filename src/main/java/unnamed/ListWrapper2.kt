/*
 * Wraps an ElementList as a ListWrapper that always reports itself as inactive.
 */
package unnamed

class ListWrapper2(override val list: ElementList) : ListWrapper {
    override fun toString(): String = super.toString()
    override val isActive: Boolean
        get() = false
}
