/*
 * Every TextWatcher callback is empty, so subclasses override only the ones they need, such as
 * afterTextChanged.
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher

/**
 * 空实现的TextWatcher。
 */
public open class SimpleTextWatcher : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

}
