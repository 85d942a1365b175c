/*
 * Notes the wall-clock time in start and logs the milliseconds since then in release, labelled
 * with the activity's class name.
 */
package unnamed

import android.app.Activity

/** Measures how long the splash stays: from start() to release(), written to the log. */
class SplashPresenter(private val activity: Activity) {
    private var startedAt = 0L

    fun start() {
        startedAt = System.currentTimeMillis()
    }

    fun release() {
        Logger.log("${activity.javaClass.simpleName} shown for ${System.currentTimeMillis() - startedAt} ms")
    }
}
