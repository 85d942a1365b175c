/*
 * Builds and shows framework AlertDialogs with up to two buttons whose clicks go to Kotlin
 * callbacks. Click handlers are attached in the show listener rather than through the builder.
 * Replacing the default handler means the dialog closes only through the dismiss each handler does
 * first. The coloured overload passes a spanned title to the first overload, then tints the
 * buttons once they exist. create, getInstance and builder each return a new factory bound to the
 * given context.
 */
package unnamed

import android.app.AlertDialog
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View

/**
 * Plain confirm dialogs: a title (may be null), a message and up to two buttons. A button whose
 * text is empty is left out; each button closes the dialog after running its callback, which
 * gets the dialog and the button.
 */
class DialogFactory private constructor(private val context: Context) {

    fun showConfirmDialog(
        title: CharSequence?,
        message: String?,
        positiveText: String?,
        negativeText: String?,
        onPositive: (AlertDialog, View) -> Unit,
        onNegative: (AlertDialog, View) -> Unit
    ): AlertDialog {
        // A null title or message sets no text. The buttons get null builder listeners here only
        // so that they exist; their real handlers come later.
        val builder = AlertDialog.Builder(context).setTitle(title).setMessage(message)
        // Null or empty text leaves that button out, and its callback is then never called.
        if (!positiveText.isNullOrEmpty()) builder.setPositiveButton(positiveText, null)
        if (!negativeText.isNullOrEmpty()) builder.setNegativeButton(negativeText, null)
        val dialog = builder.create()
        // The show listener runs on every show, including a show after a dismiss, so the handlers
        // are attached again each time.
        dialog.setOnShowListener {
            // getButton returns null for a button that was left out, and ?. skips it.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener { v ->
                dialog.dismiss()
                // The dialog is already dismissed when onPositive runs; the callback still
                // receives it and the clicked view.
                onPositive(dialog, v)
            }
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setOnClickListener { v ->
                dialog.dismiss()
                onNegative(dialog, v)
            }
        }
        // The dialog is returned already showing, so callers must not call show again.
        dialog.show()
        return dialog
    }

    /** As above, with the title and the two buttons in the given colours. */
    fun showConfirmDialog(
        title: String?,
        titleColor: Int,
        message: String?,
        positiveText: String?,
        positiveColor: Int,
        negativeText: String?,
        negativeColor: Int,
        onPositive: (AlertDialog, View) -> Unit,
        onNegative: (AlertDialog, View) -> Unit
    ): AlertDialog {
        // A span over the full length colours the whole title. A null title stays null, and then
        // no title is set.
        val coloredTitle = title?.let { text ->
            SpannableString(text).apply { setSpan(ForegroundColorSpan(titleColor), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        }
        val dialog = showConfirmDialog(coloredTitle, message, positiveText, negativeText, onPositive, onNegative)
        // This runs after the delegate has shown the dialog, because only then does getButton
        // return views to tint. A button that was left out is skipped.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(positiveColor)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(negativeColor)
        return dialog
    }

    /** The same as showConfirmDialog, under the names some pages use. */
    fun confirm(title: CharSequence?, message: String?, positiveText: String?, negativeText: String?, onPositive: ButtonClick, onNegative: ButtonClick) =
        showConfirmDialog(title, message, positiveText, negativeText, onPositive, onNegative)

    fun show(title: CharSequence?, message: String?, positiveText: String?, negativeText: String?, onPositive: ButtonClick, onNegative: ButtonClick) =
        showConfirmDialog(title, message, positiveText, negativeText, onPositive, onNegative)

    fun showConfirm(title: CharSequence?, message: String?, positiveText: String?, negativeText: String?, onPositive: ButtonClick, onNegative: ButtonClick) =
        showConfirmDialog(title, message, positiveText, negativeText, onPositive, onNegative)

    /**
     * Every factory method builds a new DialogFactory and nothing is cached, so the context is
     * held only as long as the returned object.
     */
    companion object {
        @JvmStatic
        fun create(context: Context) = DialogFactory(context)

        @JvmStatic
        fun getInstance(context: Context) = create(context)

        @JvmStatic
        fun builder(context: Context) = create(context)
    }
}

/** A dialog button's click: the dialog and the button. */
typealias ButtonClick = (AlertDialog, View) -> Unit
