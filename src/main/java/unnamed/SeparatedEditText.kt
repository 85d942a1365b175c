/*
 * Restricts input to numbers, caps it at six characters and widens the letter spacing.
 */
package unnamed

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** The verification code's input: six digits, spaced out; clearText empties it for a new try. */
class SeparatedEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {
    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        // This replaces any filters set from XML attributes, so only the six-character cap
        // applies.
        filters = arrayOf(InputFilter.LengthFilter(6))
        letterSpacing = 0.5f
    }

    fun clearText() = setText("")
}
