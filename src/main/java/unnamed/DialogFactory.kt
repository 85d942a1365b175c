package unnamed

import android.app.AlertDialog
import android.content.Context
import android.view.View

/**
 * Plain confirm dialogs: a title (may be null), a message and up to two buttons. A button whose
 * text is empty is left out; each button closes the dialog after running its callback, which
 * gets the dialog and the button.
 */
class DialogFactory private constructor(private val context: Context) {

    fun showConfirmDialog(
        title: String?,
        message: String?,
        positiveText: String?,
        negativeText: String?,
        onPositive: (AlertDialog, View) -> Unit,
        onNegative: (AlertDialog, View) -> Unit
    ): AlertDialog {
        val builder = AlertDialog.Builder(context).setTitle(title).setMessage(message)
        if (!positiveText.isNullOrEmpty()) builder.setPositiveButton(positiveText, null)
        if (!negativeText.isNullOrEmpty()) builder.setNegativeButton(negativeText, null)
        val dialog = builder.create()
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener { v ->
                dialog.dismiss()
                onPositive(dialog, v)
            }
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setOnClickListener { v ->
                dialog.dismiss()
                onNegative(dialog, v)
            }
        }
        dialog.show()
        return dialog
    }

    companion object {
        @JvmStatic
        fun create(context: Context) = DialogFactory(context)
    }
}
