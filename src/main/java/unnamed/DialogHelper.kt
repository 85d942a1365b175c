/*
 * Shows framework AlertDialogs with a negative and a positive button whose clicks go to Kotlin
 * lambdas, together with the dialog and the button's which code. The buttons are set through the
 * builder, so the framework closes the dialog after either lambda returns. The coloured overload
 * spans the title and tints the buttons. with returns a new helper on each call.
 */
package unnamed

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

/** Shows a two-button message dialog with coloured title and buttons. */
class DialogHelper private constructor(private val context: Context) {

    fun show(
        title: String, titleColor: Int, message: CharSequence,
        negativeText: String, negativeColor: Int,
        positiveText: String, positiveColor: Int,
        onNegative: (DialogInterface, Int) -> Unit,
        onPositive: (DialogInterface, Int) -> Unit
    ): AlertDialog {
        val dialog = AlertDialog.Builder(context)
            .setTitle(colored(title, titleColor))
            .setMessage(message)
            .setNegativeButton(negativeText) { d, which -> onNegative(d, which) }
            .setPositiveButton(positiveText) { d, which -> onPositive(d, which) }
            .create()
        // show must come first: getButton has no views to tint until the dialog is created.
        dialog.show()
        // A tint set here lasts while the button views live, so showing this dialog object again
        // keeps the colours.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(negativeColor)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(positiveColor)
        return dialog
    }

    /** The same dialog in the theme's colours: positive button first, as the permission prompts ask. */
    fun show(
        title: String, message: CharSequence, positiveText: String, negativeText: String,
        onPositive: (DialogInterface, Int) -> Unit, onNegative: (DialogInterface, Int) -> Unit
    ): AlertDialog {
        // With no colours given, the dialog's theme decides how the title and buttons look.
        val dialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setNegativeButton(negativeText) { d, which -> onNegative(d, which) }
            .setPositiveButton(positiveText) { d, which -> onPositive(d, which) }
            .create()
        dialog.show()
        return dialog
    }

    /**
     * The span covers the whole text with EXCLUSIVE_EXCLUSIVE, so text added later at either end
     * would not take the colour.
     */
    private fun colored(text: String, color: Int): CharSequence = SpannableString(text).apply {
        setSpan(ForegroundColorSpan(color), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    companion object {
        /**
         * The context must be able to host a dialog, as an activity can; a new helper is made on
         * every call.
         */
        fun with(context: Context) = DialogHelper(context)
    }
}
