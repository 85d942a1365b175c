/*
 * Toast helpers for fragments and text fields, with plain functions that forward to the Fragment
 * extensions. The JVM names are needed because each extension compiles to a static method that
 * takes the same Fragment and argument, which would clash with the plain function.
 */
package unnamed

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ToastUtils

/** Shows message as a short toast unless it is null or blank. */
fun Fragment.showToastIfNotBlank(message: String?) {
    if (!message.isNullOrBlank()) ToastUtils.showShort(message)
}

/** The view's trimmed text, or null after toasting hint when it is empty. */
fun getTextOrToast(view: TextView?, hint: String?): String? {
    // The text is trimmed before the check, so text of spaces only counts as empty, e.g. "  "
    // toasts hint and returns null.
    val text = view?.text?.toString()?.trim()
    if (text.isNullOrEmpty()) {
        if (!hint.isNullOrBlank()) ToastUtils.showShort(hint)
        return null
    }
    return text
}

/** Shows the string resource id as a short toast. */
fun Fragment.showToastResource(id: Int) {
    ToastUtils.showShort(id)
}

/** The same as fragment.showToastIfNotBlank(message). */
@JvmName("showToastIfNotBlankOn")
fun showToastIfNotBlank(fragment: Fragment, message: String?) = fragment.showToastIfNotBlank(message)

/** The same as fragment.showToastResource(id). */
@JvmName("showToastResourceOn")
fun showToastResource(fragment: Fragment, id: Int) = fragment.showToastResource(id)
