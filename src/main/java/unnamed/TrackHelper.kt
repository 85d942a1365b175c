/*
 * Both overloads go to the analytics SDK's shared instance: one sends the builder's name and
 * properties, the other always sends operationClick.
 */
package unnamed

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject

/** Sends operation events to the analytics SDK: a built exposure, or a click's properties. */
object TrackHelper {
    @JvmStatic
    fun track(builder: TrackEventBuilder) {
        SensorsDataAPI.sharedInstance().track(builder.eventName, builder.properties)
    }

    @JvmStatic
    fun track(properties: Map<String, Any?>) {
        val json = JSONObject()
        // A key mapped to null is dropped by put, so the SDK sees it as absent.
        properties.forEach { (key, value) -> json.put(key, value) }
        SensorsDataAPI.sharedInstance().track("operationClick", json)
    }
}
