/*
 * Gathers the location steps the pages take: checking and asking for permission, checking that the
 * location service is on, turning the stored position into an address off the main thread, and
 * opening Google Maps directions. The object keeps two pieces of state for the whole process.
 * locationAsked lets request tell a first ask from a permanent refusal. The weak
 * activity-to-dialog map is emptied by dismiss. request only starts the ask and returns false.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import android.location.LocationManager
import android.location.Geocoder
import android.provider.Settings
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import java.util.WeakHashMap

/**
 * Location permission and the locating progress shown over an activity.
 */
object PermissionHelper {
    /**
     * Weak keys let a destroyed activity be collected even while its entry remains.
     */
    private val progress = WeakHashMap<Activity, Dialog>()

    /**
     * Either fine or coarse is enough here, unlike checkPermission, which needs every permission
     * it is given.
     */
    fun hasLocationPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /** The location permissions that navigation needs. */
    fun getPermission(): Array<String> =
        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /** True when every one of permissions is granted. */
    fun checkPermission(context: Context, permissions: Array<String>): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    /**
     * Opens directions to (toLat, toLng) in a map app. An origin of 0.0, 0.0 is left out, so the
     * map starts from where the device is.
     */
    fun navigateTo(fromLat: Double, fromLng: Double, toLat: Double, toLng: Double, name: String) {
        // For example, 0.0, 0.0 gives no origin part, while -6.2, 106.8 gives "&origin=-6.2,106.8"
        // before the destination.
        val origin = if (fromLat == 0.0 && fromLng == 0.0) "" else "&origin=$fromLat,$fromLng"
        val uri = Uri.parse("https://www.google.com/maps/dir/?api=1$origin&destination=$toLat,$toLng")
        // The activity is started from the application context, not an activity, which Android
        // allows only with FLAG_ACTIVITY_NEW_TASK.
        val intent = Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        com.blankj.utilcode.util.Utils.getApp().startActivity(intent)
    }

    /** Directions from a located position (fromLat, fromLng) to (toLat, toLng). */
    fun navigateFromLocation(fromLat: Double, fromLng: Double, toLat: Double, toLng: Double, name: String) {
        navigateTo(fromLat, fromLng, toLat, toLng, name)
    }

    /** The request code of the location permission request; its result is posted on RxBus. */
    const val REQUEST_LOCATION = 272

    /** Asks for the location permissions; the answer comes back under REQUEST_LOCATION. */
    fun requestLocation(activity: Activity) {
        ActivityCompat.requestPermissions(activity, getPermission(), REQUEST_LOCATION)
    }

    /**
     * Set by the first request and never cleared here, so it spans every activity. It is needed
     * because shouldShowRequestPermissionRationale is also false before any ask; without it, the
     * first call would run onDenied instead of asking.
     */
    private var locationAsked = false

    /**
     * True when the location permission is held. Otherwise false: the permission is asked for (the
     * answer comes back under REQUEST_LOCATION), or, once the user has refused it for good (the
     * system no longer shows the request), onDenied runs instead (it may open the app's settings).
     */
    fun request(activity: Activity, onDenied: () -> Unit): Boolean {
        if (hasLocationPermission(activity)) return true
        // On the first call it asks. After one refusal the rationale is true, so it asks again.
        // After a refusal with "don't ask again" the rationale is false, so onDenied runs. Only
        // the fine-location rationale is checked.
        if (locationAsked && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            onDenied()
        } else {
            locationAsked = true
            requestLocation(activity)
        }
        return false
    }

    /** Opens the system settings page of this app, where its permissions are granted. */
    fun openSettings(activity: Activity) {
        // The data URI is package:<this app's package name>, which the details settings action
        // uses to pick the app.
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
    }

    /**
     * Looks up the address of the located position (AppConfig.latitude/longitude) off the main
     * thread and keeps its text in AppConfig.locationAddress; then done runs on the main thread
     * (also when no address is found: the text known before stays).
     */
    fun fetchAddress(activity: Activity, done: () -> Unit) {
        // The position is read once, at call time, so a later change to AppConfig does not affect
        // this lookup.
        val latitude = AppConfig.latitude
        val longitude = AppConfig.longitude
        // Geocoder blocks during a lookup, hence the io scheduler. orEmpty matters because
        // fromCallable may not return null in RxJava 2, so "no address" arrives as an empty
        // string.
        Observable.fromCallable {
            @Suppress("DEPRECATION")
            Geocoder(activity, Locale.getDefault()).getFromLocation(latitude, longitude, 1)?.firstOrNull()?.getAddressLine(0).orEmpty()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ address ->
                if (address.isNotEmpty()) AppConfig.locationAddress = address
                // done is skipped for an activity that is finishing.
                if (!activity.isFinishing) done()
            }, {
                // A failed lookup, such as a geocoder I/O error, still runs done, and the address
                // stays unchanged.
                if (!activity.isFinishing) done()
            })
    }

    /**
     * True when the device's location service is on; otherwise false, and onDisabled runs (it may
     * ask again).
     */
    fun checkAndRequest(activity: Activity, onDisabled: () -> Unit): Boolean {
        // A null service, or one that is not a LocationManager, counts as location off, and
        // onDisabled runs.
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        val enabled = manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
            manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
        if (!enabled) onDisabled()
        return enabled
    }

    /** Runs block when the location permission is not granted. */
    fun onLocationDenied(context: Context, block: () -> Unit) {
        if (!hasLocationPermission(context)) block()
    }

    /** Runs block on the main thread after delayMillis. */
    fun runDelayed(delayMillis: Long, block: () -> Unit) {
        Handler(Looper.getMainLooper()).postDelayed({ block() }, delayMillis)
    }

    /** Hides the locating progress over activity, if one shows. */
    @JvmStatic
    fun dismiss(activity: Activity) {
        // remove returns null when no dialog is recorded for the activity, and the call then does
        // nothing.
        progress.remove(activity)?.dismiss()
    }
}
