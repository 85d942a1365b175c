/*
 * Reads and writes the "share_date" preferences file for the environment, user id and shop ids.
 * EventTracker uses the same file, so these keys are visible there too. Writes use apply, so they
 * reach memory at once and disk later.
 */
package unnamed

import android.content.Context

/** Device-level values the app keeps, such as the default shop from the start-up config. */
class DeviceInfo(context: Context) {
    /**
     * Android caches the preferences object per file name, so several DeviceInfo instances see the
     * same values.
     */
    private val preferences = context.getSharedPreferences("share_date", Context.MODE_PRIVATE)

    /** The server environment the app runs against: "0" the live one (the default), "3" the test one. */
    fun getEnv(): String = preferences.getString("env", "0") ?: "0"

    /** The signed-in user's id as login stored it, null before a login. */
    fun getUserId(): String? = preferences.getString("userId", null)

    /**
     * A null userId removes the key, so getUserId returns null again, as it did before a login.
     */
    fun setUserId(userId: String?) {
        preferences.edit().putString("userId", userId).apply()
    }

    fun setEnv(env: String) {
        preferences.edit().putString("env", env).apply()
    }

    fun setDefaultShopId(shopId: String?) {
        preferences.edit().putString("defaultShopId", shopId).apply()
    }

    /** Keeps shopId as the shop in use, the one the user's address or pick-up point chose. */
    fun saveShopId(shopId: String?) {
        preferences.edit().putString("shopId", shopId).apply()
    }
}
