/*
 * Records the current shop in AppConfig and as an analytics super property, which is attached to
 * every event tracked afterwards.
 */
package unnamed

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject

/** The shop in use, for the pages and the tracking that name it. */
object ShopHelper {

    /** Makes shopId the shop in use (AppConfig.shopId) and the tracked events' shopId; nothing for an empty id. */
    @JvmStatic
    fun updateShopId(shopId: String?) {
        if (shopId.isNullOrEmpty()) return
        AppConfig.shopId = shopId
        SensorsDataAPI.sharedInstance().registerSuperProperties(JSONObject().put("shopId", shopId))
    }
}
