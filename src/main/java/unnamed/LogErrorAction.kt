/*
 * Error callback that logs each Throwable at debug level and rethrows nothing.
 */
package unnamed

import kotlin.jvm.internal.Lambda

import com.blankj.utilcode.util.LogUtils

object LogErrorAction : Lambda<Unit>(1), Function1<Throwable, Unit> {
    override fun invoke(e: Throwable) {
        LogUtils.d("===>${e}")
    }
}
