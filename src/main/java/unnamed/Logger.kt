/*
 * Thin wrapper over android.util.Log that tags every line "FreshStore", so one logcat filter shows
 * them all, at debug or error level.
 */
package unnamed

import android.util.Log

/** Writes the app's log lines, such as the HTTP log. */
object Logger {
    @JvmStatic
    fun log(message: String) {
        Log.d("FreshStore", message)
    }

    /** An error line of the app's log. */
    @JvmStatic
    fun e(message: String) {
        Log.e("FreshStore", message)
    }
}
