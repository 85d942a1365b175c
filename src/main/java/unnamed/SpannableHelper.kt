/*
 * Wraps text in a SpannableString and colours one range with a ForegroundColorSpan; end is
 * exclusive.
 */
package unnamed

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

/** Builds styled text. */
object SpannableHelper {
    /** content with the characters from start to end drawn in color. */
    fun color(content: String, start: Int, end: Int, color: Int): SpannableString {
        val span = SpannableString(content)
        // A range outside the text, or start past end, returns the text uncoloured rather than
        // throwing.
        if (start in 0..end && end <= content.length) {
            span.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return span
    }
}
