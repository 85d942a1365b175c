/*
 * On the main thread the block runs before run returns; from any other thread it runs later, so
 * callers cannot count on its effects right after the call.
 */
package unnamed

import android.os.Handler
import android.os.Looper

/** Runs a block on the main thread: at once when called there, else posted to it. */
object UiExecutor {
    private val handler = Handler(Looper.getMainLooper())

    fun run(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else handler.post(block)
    }
}
