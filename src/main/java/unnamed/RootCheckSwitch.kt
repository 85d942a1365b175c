/*
 * Reads the stored flag anew on every call, through one shared instance.
 */
package unnamed

/**
 * Whether the app checks the device for root; on unless the stored setting "key_root_check" turns it off.
 */
class RootCheckSwitch private constructor() {
    fun isEnabled(): Boolean = EventTracker.getInstance().getBoolean("key_root_check", true)

    companion object {
        // Created eagerly; the private constructor makes this the only instance.
        val instance = RootCheckSwitch()
    }
}
