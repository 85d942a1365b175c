/*
 * A property whose get, set and delegate lookup all end in notSupported.
 */
package unnamed

@SinceKotlin("1.1")
public open class UnsupportedProperty : PropertyBase() {
    override fun get(): Any? {
        notSupported()
    }

    override fun getDelegate(): FunctionBase {
        notSupported()
    }

    override fun set(value: Any?) {
        notSupported()
    }
}
