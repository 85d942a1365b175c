/*
 * Sends one "pageView" event to Sensors Analytics, with the name under page_name.
 */
package unnamed

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject

/** Reports that a page was shown, by its name, to the analytics SDK. */
object PageTracker {
    @JvmStatic
    fun trackPageView(pageName: String) {
        SensorsDataAPI.sharedInstance().track("pageView", JSONObject().put("page_name", pageName))
    }
}
