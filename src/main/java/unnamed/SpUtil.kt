package unnamed

import android.content.Context

/** Reads and writes the app's stored values ("share_date"). */
object SpUtil {
    @JvmStatic
    fun putString(context: Context, key: String, value: String?) {
        context.getSharedPreferences("share_date", Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }

    /** The stored string for key, or default when none is stored. */
    @JvmStatic
    fun getParam(context: Context, key: String, default: String?): String? {
        return context.getSharedPreferences("share_date", Context.MODE_PRIVATE).getString(key, default)
    }
}
