package unnamed

import com.blankj.utilcode.util.f
import kotlin.jvm.internal.Lambda

/**
 * Logs the throwable with a ===> prefix and does not rethrow it.
 */
object LogErrorAction : Lambda<Unit>(1), Function1<Throwable, Unit> {
    override fun invoke(e: Throwable) {
        f.o("===>${e}")
    }
}
