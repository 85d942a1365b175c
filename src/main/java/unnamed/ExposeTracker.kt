/*
 * A process-wide registry: views register while attached and call check as they move. A view is
 * reported only if it is registered, has data with properties, is on screen, and has not been
 * reported before. The reported set is never cleared, so each data object is reported at most once
 * per process.
 */
package unnamed

import com.bravovel.freshstore.lib.base.sensor.ExposeView
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI

/**
 * Reports each ExposeView's data once, the first time the attached view is at least half on
 * screen.
 */
object ExposeTracker {
    private val attached = HashSet<ExposeView>()
    /** Data already reported, by identity: adapters keep one data object per product. */
    private val reported = HashSet<ProductExposeData>()

    @JvmStatic
    fun register(view: ExposeView) {
        attached.add(view)
        // Checked at once, so a view that is already visible when it registers counts without
        // waiting for a scroll.
        check(view)
    }

    @JvmStatic
    fun unregister(view: ExposeView) {
        attached.remove(view)
    }

    @JvmStatic
    fun check(view: ExposeView) {
        if (view !in attached) return
        val data = view.data ?: return
        val properties = data.properties ?: return
        if (!view.isVisibleOnScreen) return
        // add returns false for data already in the set, which is what limits each report to once.
        if (reported.add(data)) {
            SensorsDataAPI.sharedInstance().track("commodityExposure", properties)
        }
    }
}
