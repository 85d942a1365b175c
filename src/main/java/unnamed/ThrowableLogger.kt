/*
 * Serves as an RxJava error callback, logging each throwable through LogUtils.
 */
package unnamed

import com.blankj.utilcode.util.LogUtils

object ThrowableLogger : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        LogUtils.e("===>$throwable")
    }
}
