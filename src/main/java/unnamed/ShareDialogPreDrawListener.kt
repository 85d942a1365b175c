/*
 * Resizes the share dialog's window once, just before the first draw, to a view's measured size,
 * and stores that height on the dialog.
 */
package unnamed

import android.view.View
import android.view.ViewTreeObserver

class ShareDialogPreDrawListener(private val view: View, private val shareDialog: ShareDialog2) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        // The listener removes itself first so it resizes only once. Returning true lets the
        // current draw go ahead.
        view.viewTreeObserver.removeOnPreDrawListener(this)
        shareDialog.dialogHeight = view.measuredHeight
        shareDialog.dialog?.window?.setLayout(view.measuredWidth, shareDialog.dialogHeight)
        return true
    }
}
