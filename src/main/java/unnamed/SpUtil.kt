/*
 * Wraps the private SharedPreferences file "share_date", opened afresh on each call. putString and
 * getString need a context, while put and get fall back to Utils.getApp when it is null. put
 * chooses the editor method by the value's runtime type and get chooses the reader by the
 * default's type, so a key must be read with a default of the type it was stored with.
 */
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

    /** Stores value under key as its own type (text, whole number, flag, decimal); null removes the key. */
    @JvmStatic
    fun put(context: Context?, key: String, value: Any?) {
        val editor = prefs(context).edit()
        // Double, String and every other type fall to toString, so 1.5 is stored as the text
        // "1.5".
        when (value) {
            null -> editor.remove(key)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    /** The value under key, read as the type of defValue (text when defValue is text or null). */
    @JvmStatic
    fun get(context: Context?, key: String, defValue: Any?): Any? {
        val prefs = prefs(context)
        // A missing key returns defValue untouched.
        if (!prefs.contains(key)) return defValue
        return when (defValue) {
            is Int -> prefs.getInt(key, defValue)
            is Long -> prefs.getLong(key, defValue)
            is Boolean -> prefs.getBoolean(key, defValue)
            is Float -> prefs.getFloat(key, defValue)
            else -> prefs.getString(key, defValue as String?)
        }
    }

    private fun prefs(context: Context?) =
        (context ?: com.blankj.utilcode.util.Utils.getApp()).getSharedPreferences("share_date", Context.MODE_PRIVATE)
}
