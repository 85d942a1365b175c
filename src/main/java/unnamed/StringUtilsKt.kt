/*
 * Extension functions that pass digits-only and trimmed-length checks to Android's TextUtils.
 */
package unnamed

import android.text.TextUtils

/**
 * 判断字符串是否只包含数字
 */
fun CharSequence.isDigitsOnly(): Boolean {
    return TextUtils.isDigitsOnly(this)
}

fun CharSequence.trimmedLength(): Int {
    return TextUtils.getTrimmedLength(this)
}
