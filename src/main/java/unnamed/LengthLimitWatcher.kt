/*
 * A TextWatcher that trims an EditText after each edit; it takes effect once added with
 * addTextChangedListener.
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/** Keeps editText's text at most maxLength characters: what is typed or pasted beyond is cut off. */
class LengthLimitWatcher(private val maxLength: Int, private val editText: EditText) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        if (s.length > maxLength) {
            // Deleting inside afterTextChanged calls this watcher again, where the length now fits
            // and nothing more happens. For example, maxLength 5 and "abcdefg" leaves "abcde".
            s.delete(maxLength, s.length)
            // The cursor moves to the end of the kept text, since it may have been past the cut.
            editText.setSelection(maxLength)
        }
    }
}
