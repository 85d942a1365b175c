/*
 * Makes four Boolean overrides of p0 always return true and marks them final so subclasses cannot
 * change them.
 */
package unnamed

open class ImmutableList<E> : p0<E>() {
    final override fun A(): Boolean {
        return true
    }

    final override fun B(): Boolean {
        return true
    }

    final override fun b0(): Boolean {
        return true
    }

    final override fun c0(): Boolean {
        return true
    }
}
