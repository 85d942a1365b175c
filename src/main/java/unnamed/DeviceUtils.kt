/*
 * Reaches the app's resources and context through the Application held by utilcode's Utils, so no
 * Context has to be passed in, but only once Utils holds the application. The permission check
 * asks only for what is missing. The user's answer arrives later in the activity's
 * onRequestPermissionsResult under code 273.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.Utils

/** Resource values of the running app; also reached as DeviceUtils.instance. */
object DeviceUtils {
    val instance: DeviceUtils
        get() = this

    /** The application's context. */
    val appContext: Context
        get() = Utils.getApp()

    /**
     * ContextCompat resolves the colour against the application's theme, not an activity's theme.
     */
    fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(Utils.getApp(), id)

    /** The app's string resource id (getString2 is the same). */
    @JvmStatic
    fun getString(@StringRes id: Int): String = Utils.getApp().getString(id)

    @JvmStatic
    fun getString2(@StringRes id: Int): String = getString(id)

    @JvmStatic
    fun getDrawable(@DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(Utils.getApp(), id)

    /** The application's context. */
    @JvmStatic
    fun getContext(): Context = Utils.getApp()

    /**
     * True when the camera and picture-reading permissions are granted; else asks for the missing
     * ones (request code 273) and gives false.
     */
    fun checkAndRequestPermissions(activity: Activity): Boolean {
        // From API 33 the storage-read permission is replaced by per-media ones, so on those
        // versions only the images permission is checked.
        val read = if (Build.VERSION.SDK_INT >= 33) "android.permission.READ_MEDIA_IMAGES"
        else Manifest.permission.READ_EXTERNAL_STORAGE
        // Only the permissions not yet granted are requested. If only the camera is granted, only
        // the read permission is asked for.
        val missing = arrayOf(Manifest.permission.CAMERA, read).filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        // When both are granted, no prompt is shown and the caller can go on at once.
        if (missing.isEmpty()) return true
        ActivityCompat.requestPermissions(activity, missing.toTypedArray(), 273)
        // False means a system prompt is on its way. The outcome comes through the result
        // callback, not through this return value.
        return false
    }

    /** The same as checkAndRequestPermissions (the camera and pictures). */
    fun hasCameraPermission(activity: Activity): Boolean = checkAndRequestPermissions(activity)

    /** The app's name as the launcher shows it. */
    fun getAppLabel(): String = Utils.getApp().applicationInfo.loadLabel(Utils.getApp().packageManager).toString()
}
