package unnamed

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject

/** The app's tracking events, sent through Sensors Analytics. */
object Analytics {

    /** A tap on an operation (a home or page block): page_type, operation_* and current_url. */
    @JvmStatic
    fun track(properties: Map<String, Any?>) {
        val json = JSONObject()
        properties.forEach { (key, value) -> json.put(key, value) }
        SensorsDataAPI.sharedInstance().track("operationClick", json)
    }
}
