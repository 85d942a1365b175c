/*
 * Holds an event name with its property object; create always names the event operationExposure.
 */
package unnamed

import org.json.JSONObject

/**
 * One exposure of a layout block (an operation position): its id, column, name, rank and type as
 * event properties; callers may add more (page_type) before TrackHelper sends it.
 */
class TrackEventBuilder(val eventName: String, val properties: JSONObject?) {
    companion object {
        @JvmStatic
        fun create(operationId: String?, belongArea: String?, operationName: String?, rank: Int, type: String?): TrackEventBuilder {
            val properties = JSONObject()
            // org.json's put drops a key whose value is null, so a missing id, area, name or type
            // is left out of the event instead of being sent as null.
            properties.put("operation_id", operationId)
            properties.put("operation_belong_area", belongArea)
            properties.put("operation_name", operationName)
            properties.put("operation_rank", rank)
            properties.put("operation_type", type)
            return TrackEventBuilder("operationExposure", properties)
        }
    }
}
