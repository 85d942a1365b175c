package unnamed

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import java.util.WeakHashMap

/**
 * Location permission and the locating progress shown over an activity.
 */
object PermissionHelper {
    private val progress = WeakHashMap<Activity, Dialog>()

    fun hasLocationPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /** Runs block on the main thread after delayMillis. */
    fun runDelayed(delayMillis: Long, block: () -> Unit) {
        Handler(Looper.getMainLooper()).postDelayed({ block() }, delayMillis)
    }

    /** Hides the locating progress over activity, if one shows. */
    @JvmStatic
    fun dismiss(activity: Activity) {
        progress.remove(activity)?.dismiss()
    }
}
