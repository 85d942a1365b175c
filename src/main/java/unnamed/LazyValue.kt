/*
 * Computes a value once, on first read, and publishes it with a compare-and-set on field b.
 * Several threads may run the initializer at the same time, but only one result is stored, and
 * every reader returns that one.
 */
package unnamed

import java.io.Serializable
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

import kotlin.Lazy as LazyView
import kotlin.Function0 as Callback0

class LazyValue<out T>(initializer: Callback0<T>) : LazyView<T>, Serializable {

    @Volatile
    private var initializer: Callback0<T>? = initializer

    // the name is looked up by VALUE_UPDATER
    @Volatile
    private var b: Any? = UninitializedValue

    private val uninitializedMarker: Any = UninitializedValue

    override val value: T
        get() {
            val raw = b
            if (raw !== UninitializedValue) return raw as T

            // A null initializer means another thread has already won the swap, because b is set
            // before the initializer is cleared.
            val initializer = initializer
            if (initializer != null) {
                val new = initializer()

                // Only the thread that replaces the marker keeps its result; the others drop
                // theirs and return the stored value below.
                if (VALUE_UPDATER.compareAndSet(this, UninitializedValue, new)) {
                    this.initializer = null
                    return new
                }
            }

            return b as T
        }

    @Suppress("UNUSED")
    private fun writeReplace(): Any = InitializedValue(value)

    override fun isInitialized(): Boolean = b !== UninitializedValue

    override fun toString(): String = if (isInitialized()) value.toString() else "Lazy value not initialized yet."

    private companion object {
        val VALUE_UPDATER = AtomicReferenceFieldUpdater.newUpdater(LazyValue::class.java, Any::class.java, "b")
    }
}
