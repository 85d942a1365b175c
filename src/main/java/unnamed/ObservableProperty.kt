package unnamed

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Implements the core logic of a property delegate for a mutable property.
 *
 * @param initialValue the initial value of the property.
 */
public abstract class ObservableProperty<V>(initialValue: V) : ReadWriteProperty<Any?, V> {
    private var value = initialValue

    /**
     * The callback which is called before a property changes its value.
     *
     * @param property the property being modified.
     * @param oldValue the property's value before the change.
     * @param newValue the property's value after the change.
     * @return `true` if the change is allowed, `false` to veto.
     */
    protected open fun beforeChange(property: KProperty<*>, oldValue: V, newValue: V): Boolean = true

    /**
     * The callback which is called after a property changes its value.
     *
     * @param property the property that was changed.
     * @param oldValue the property's value before the change.
     * @param newValue the property's value after the change.
     */
    protected open fun afterChange(property: KProperty<*>, oldValue: V, newValue: V): Unit {}

    public override fun getValue(thisRef: Any?, property: KProperty<*>): V {
        return value
    }

    public override fun setValue(thisRef: Any?, property: KProperty<*>, value: V) {
        // Old value is captured first so both callbacks get the same pre-change value.
        val oldValue = this.value
        // A veto keeps the stored value and skips afterChange entirely.
        if (!beforeChange(property, oldValue, value)) {
            return
        }
        // Stored before afterChange runs, so getValue called inside afterChange already returns
        // the new value.
        this.value = value
        afterChange(property, oldValue, value)
    }

}
