/*
 * Wraps a ready value as a LazyView and lets by-delegation read it through getValue.
 */
package unnamed

import kotlin.reflect.KProperty

open class StateDelegates : DelegatesBase() {
    companion object {
        @JvmStatic
        fun <T> stateOf(value: T): LazyView<T> = InitializedValue(value)

        @JvmStatic
        inline operator fun <T> LazyView<T>.getValue(thisObj: Any?, property: KProperty<*>): T = getValue()
    }
}
