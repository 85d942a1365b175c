/*
 * Stand-in for the app store's update service, which can't be had here: the app's update check
 * runs against Play's own test double, FakeAppUpdateManager. It answers "no update" unless a
 * test sets one on updateService.
 */
package unnamed

import android.content.Context
import com.blankj.utilcode.util.Utils
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager

object AppUpdateChecker {
    val updateService by lazy { FakeAppUpdateManager(Utils.getApp()) }

    @JvmStatic
    fun create(context: Context): AppUpdateManager = updateService
}
