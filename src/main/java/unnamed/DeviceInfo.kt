package unnamed

import android.content.Context

/** Device-level values the app keeps, such as the default shop from the start-up config. */
class DeviceInfo(context: Context) {
    private val preferences = context.getSharedPreferences("share_date", Context.MODE_PRIVATE)

    fun setDefaultShopId(shopId: String?) {
        preferences.edit().putString("defaultShopId", shopId).apply()
    }
}
