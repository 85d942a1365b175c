/*
 * A Lazy whose value is fixed at construction and always reports itself initialized.
 */
package unnamed

import java.io.Serializable

import kotlin.Lazy as LazyView

class InitializedValue<T>(value: T) : LazyView<T>, Serializable {
    override val value = value

    override fun toString() = value.toString()

    override fun isInitialized(): Boolean = true
}
