/*
 * Abstract ln2 keeps a J in d, always reports itself active, and returns null from A; h casts d to
 * mn2 and passes itself to c1.
 */
package unnamed

internal abstract class ln2<J : zm2>(
        @JvmField val d: J
) : mh0(), w41, yh2 {
    override val isActive: Boolean get() = true
    override fun A(): jo3? = null
    override fun h() = (d as mn2).c1(this)
}
