/*
 * Two objects whose methods each forward to the project's extension of the same name, passing the
 * first argument as the receiver. ViewUtils.setVisible is a second name for toggleVisible.
 */
package unnamed

import android.text.SpannableString
import android.text.style.ClickableSpan
import android.view.View

/** ViewUtils.kt's visibility extensions, in the object form some pages call. */
object ViewUtils {
    fun makeVisible(view: View?) = view.makeVisible()

    fun makeGone(view: View?) = view.makeGone()

    fun toggleVisible(view: View?, visible: Boolean) = view.toggleVisible(visible)

    fun setVisible(view: View?, visible: Boolean) = view.toggleVisible(visible)
}

/** StringUtils2.kt's text extensions, in the object form some pages call. */
object StringUtils2 {
    /**
     * This resolves to the project's extension on String?, since the standard isNotEmpty does not
     * take a nullable receiver.
     */
    fun isNotEmpty(text: String?): Boolean = text.isNotEmpty()

    fun isEmptyOrNull(text: String?): Boolean = text.isEmptyOrNull()

    fun highlightSpans(
        text: String,
        values: Array<String>,
        clickableSpans: List<ClickableSpan>?,
        color: Int,
        isBold: Boolean,
        textSize: Float
    ): SpannableString = text.highlightSpans(values, clickableSpans, color, isBold, textSize)
}
