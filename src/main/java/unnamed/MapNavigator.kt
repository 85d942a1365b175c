/*
 * Forwards a destination's latitude and longitude to PermissionHelper.navigateTo.
 */
package unnamed

/** Opens directions to a place in the device's map app, from where the device is. */
object MapNavigator {
    fun navigate(latitude: Double, longitude: Double) {
        PermissionHelper.navigateTo(0.0, 0.0, latitude, longitude, "")
    }
}
