/*
 * Dialog button listener that proceeds with the pending WebView SSL error request; it does nothing
 * when the handler is null.
 */
package unnamed

import android.content.DialogInterface
import android.webkit.SslErrorHandler

class SslProceedClickListener(
    private val handler: SslErrorHandler?
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        handler?.proceed()
    }
}
