package unnamed

import android.content.Context

/** Reads and writes the app's stored values ("share_date"). */
object SpUtil {
    @JvmStatic
    fun putString(context: Context, key: String, value: String?) {
        context.getSharedPreferences("share_date", Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }

    @JvmStatic
    fun getString(context: Context, key: String, defValue: String?): String? =
        context.getSharedPreferences("share_date", Context.MODE_PRIVATE).getString(key, defValue)
}
