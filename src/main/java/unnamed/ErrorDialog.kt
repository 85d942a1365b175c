/*
 * Builds the dialog once without showing it. The OK button only dismisses, so show may be called
 * again after the dialog closes.
 */
package unnamed

import android.app.Activity
import androidx.appcompat.app.AlertDialog

/** A refusal the server explains (e.g. a number that may not receive codes): its message and an OK button. */
class ErrorDialog(activity: Activity, message: String?) {
    private val dialog = AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).create()

    fun show() = dialog.show()
}
