/*
 * Closes the owning H5Fragment page when the shared state reference holds "error" at call time;
 * the Long argument is ignored.
 */
package unnamed

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

class ErrorStateCallback(
    private val state: Ref.ObjectRef<String>,
    private val owner: H5Fragment
) : Lambda<Unit>(1), Function1<Long, Unit> {
    override fun invoke(long: Long) {
        if ("error" == state.element) {
            owner.closePage()
        }
    }
}
