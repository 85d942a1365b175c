/*
 * Builds one JSON property object per event and sends it through the shared Sensors Analytics
 * instance. Both generic operation taps and layout picture taps go out as operationClick, while
 * share steps use whatever event name the caller passes.
 */
package unnamed

import com.bravovel.freshstore.bean.LayoutDetailBean
import com.bravovel.freshstore.lib.base.entities.GetActivityShareResult
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject

/** The app's tracking events, sent through Sensors Analytics. */
object Analytics {

    /** A tap on an operation (a home or page block): page_type, operation_* and current_url. */
    @JvmStatic
    fun track(properties: Map<String, Any?>) {
        val json = JSONObject()
        // Android's JSONObject.put removes the key when the value is null, so null properties are
        // left out of the event instead of being sent as null.
        properties.forEach { (key, value) -> json.put(key, value) }
        SensorsDataAPI.sharedInstance().track("operationClick", json)
    }

    /** A tap on one picture of a layout block: its jump, the block's column and type, and its rank. */
    @JvmStatic
    fun trackLayoutClick(data: LayoutDetailBean, columnName: String?, pageType: String?, rank: Int, type: String?) {
        val json = JSONObject()
        json.put("page_type", pageType)
        json.put("operation_belong_area", columnName)
        json.put("operation_name", data.field03)
        json.put("operation_id", data.jumpId)
        // The rank goes in as a JSON number, not as text.
        json.put("operation_rank", rank)
        json.put("column_name", type)
        SensorsDataAPI.sharedInstance().track("operationClick", json)
    }

    /** A step of the after-order share activity (buttonName, e.g. share or give up) of orderId. */
    @JvmStatic
    fun trackShare(dataInfo: GetActivityShareResult.DataInfo?, orderId: String, buttonName: String, eventName: String) {
        val json = JSONObject()
        // A null dataInfo leaves activity_id out of the event, for the same null-removing reason
        // as in track.
        json.put("activity_id", dataInfo?.activityId)
        json.put("order_id", orderId)
        json.put("button_name", buttonName)
        SensorsDataAPI.sharedInstance().track(eventName, json)
    }

    /** The same as trackShare. */
    fun trackShareClick(dataInfo: GetActivityShareResult.DataInfo?, orderId: String, buttonName: String, eventName: String) =
        trackShare(dataInfo, orderId, buttonName, eventName)
}
