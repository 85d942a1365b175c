/*
 * Reads and writes the id under the preference key userId through SpUtil, passing null as the
 * default when reading.
 */
package unnamed

import android.content.Context

/** The logged-in user's id, kept in the app's preferences. */
class UserPrefs(private val context: Context) {
    fun getUserId(): String? = SpUtil.getString(context, "userId", null)

    fun setUserId(id: String) = SpUtil.putString(context, "userId", id)
}
