/*
 * Changes an existing field in place; call it after the field's text is set, because the cursor
 * moves to the current end.
 */
package unnamed

import android.text.InputType
import android.widget.EditText

/**
 * Makes a quantity field: digits only, on one line, the cursor after the text.
 */
object EditTextHelper {
    fun setup(editText: EditText) {
        editText.inputType = InputType.TYPE_CLASS_NUMBER
        editText.setSingleLine()
        editText.setSelection(editText.text.length)
    }
}
