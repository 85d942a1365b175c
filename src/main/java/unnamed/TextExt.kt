/*
 * Gives a default for null or empty strings, and passes each new text of a TextView to a lambda
 * through a SimpleTextWatcher.
 */
package unnamed

import android.widget.TextView

/** This text, or default when it is null or empty. */
fun String?.nonEmptyOr(default: String): String = if (isNullOrEmpty()) default else this

/** Runs action with the new text each time the text changes. */
fun TextView.onTextChanged(action: (CharSequence?) -> Unit) {
    addTextChangedListener(object : SimpleTextWatcher() {
        // Each call adds another watcher and none is removed.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            action(s)
        }
    })
}
