/*
 * String helpers for display and input checks. Several treat null, "" and the literal text "null"
 * alike as empty, and orDefault, blankIfZero and nullIfEmpty build on that test. Others mask phone
 * numbers, format decimals, build highlighted spans, read URL query parameters and validate
 * passwords.
 */
package unnamed

import com.bravovel.freshstore.R
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Patterns
import java.util.regex.Pattern

fun String?.isEmptyOrNull(): Boolean {
    // The four-letter text "null" also counts as empty, so "null".isEmptyOrNull() is true.
    return TextUtils.isEmpty(this) || this == "null"
}

fun String?.isNotEmpty(): Boolean {
    return isEmptyOrNull().not()
}

fun String?.nullIfEmpty(): String? {
    if (isEmptyOrNull()) {
        return null
    }
    return this
}

fun parseColorOrDefault(colorStr: String?,def:String="#666666"): Int {
    try {
        return Color.parseColor(colorStr)
    }catch (e:Exception){
        // Any text that Color.parseColor rejects, such as "red2", falls back to def; def must
        // itself parse, or this call throws.
        return Color.parseColor(def)
    }
}
/**
 * 格式化Double,保留小数位
 */
fun formatDouble(x: Double, z: Int): String {
    // String.format uses the default locale, so formatDouble(3.14159, 2) gives "3.14" in some
    // locales and "3,14" in others.
    return String.format("%." + z + "f", x)
}

/**
 * 格式化Float,保留小数位
 */
fun formatFloat(x: Float, z: Int): String {
    return String.format("%." + z + "f", x)
}
fun String.maskPhoneNumber():String
{
    var _phone=this
    if (_phone.isEmpty()) {
        return ""
    } else if (_phone.length == 11) {
        // Exactly 11 characters: indices 3 to 6 become stars, e.g. "08123456789" becomes
        // "081****6789".
        _phone = _phone.replaceRange(3, 7, "****")
    } else if (_phone.length >= 7) {
        val num = _phone.length - 3
        val num5: Int = num - 3
        val stringBuilder: StringBuilder = StringBuilder()
        for (i in 0 until num5) {
            stringBuilder.append("*")
        }
        val asterisks = stringBuilder.toString()
        _phone = _phone.replaceRange(3, _phone.length - 3, asterisks)
    }
    return _phone
}

/**
 * 如果为0,转为空string
 */
fun String?.blankIfZero(): String {
    if (isEmptyOrNull()) {
        return orDefault()
    }
    // Only these exact spellings count as zero; "0.000" or "00" is returned as is.
    return if (this == "0.0" || this == "0.00" || this == "0") "" else this.orEmpty()
}

fun String?.digitsOnly(): String? {
    // Strips every non-digit, e.g. "+62 812-3" becomes "628123"; null gives "".
    return Pattern.compile("[^0-9]")
        .matcher(this.orEmpty())
        .replaceAll("")
}

/**
 * 将一段字符串中的某些词段设置成高亮色
 *
 * @param value          要设置高亮的单词/短语
 * @param clickableSpans 点击事件
 */
fun String.highlightSpans(
    value: Array<String>,
    clickableSpans: List<ClickableSpan>? = null,
    color: Int= R.color.color_8DBB23 ,
    isBold: Boolean = false,
    textSize: Float = 0f
): SpannableString {
    val ssb = SpannableString(this)

    value.forEachIndexed { index, highlight ->
        if (highlight != null) {
            // Only the first occurrence gets spans, e.g. in "ab ab" only 0..2; absent words are
            // skipped. clickableSpans pairs with value by index, so a shorter list leaves later
            // words unclickable.
            val highlightStartIndex = this.indexOf(highlight)
            if (highlightStartIndex < 0) return@forEachIndexed
            val highlightEndIndex = highlightStartIndex + highlight.length
            // 设置ClickableSpan
            val clickableSpan = clickableSpans?.getOrNull(index)
            if (clickableSpan != null) {
                ssb.setSpan(
                    clickableSpan, highlightStartIndex, highlightEndIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            // 设置 颜色
            val colorValue = com.blankj.utilcode.util.Utils.getApp()
            // color is a resource id, resolved through NetworkUtils.getColorSafe with the
            // application context, not a colour int.
            ssb.setSpan(
                ForegroundColorSpan(
                    NetworkUtils.getColorSafe(colorValue,color)
                ), highlightStartIndex, highlightEndIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // 设置 加粗
            if (isBold) {
                val boldType = Typeface.BOLD
                ssb.setSpan(
                    StyleSpan(boldType), highlightStartIndex, highlightEndIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            // 设置 字体大小
            if (textSize != 0f) {
                ssb.setSpan(
                    AbsoluteSizeSpan(com.blankj.utilcode.util.SizeUtils.sp2px(textSize)),
                    highlightStartIndex, highlightEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }

    }
    return ssb
}

fun String?.orDefault(def: String = ""): String {
    if (isEmptyOrNull()) {
        return def
    }
    // this is non-null after the check above, so the elvis only satisfies the type.
    return this ?: def
}

fun String?.truncate(length: Int): String {
    // "abcdef".truncate(3) gives "abc"; null gives "".
    if ((this?.length ?: 0) > length) {
        return this?.substring(0, length) ?: ""
    }
    return this ?: ""
}

/**
 * 补全http前缀，本地资源不做处理
 */
fun String?.addHttpPrefix(): String? {
    return if (this != null && !this.startsWith("http") && !this.contains("/storage/emulated") && !this.contains("/data/user/0")) {
        "http:$this"
    } else {
        this
    }
}

fun String.getQueryParam(paramName: String): String {
    try {

        val uri = Uri.parse(this)
        // A missing parameter gives ""; a non-hierarchical URI such as "mailto:x" makes
        // getQueryParameter throw, which is caught and also yields "".
        return uri.getQueryParameter(paramName).orEmpty()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return ""
}

/**
 * 6到12位数字和字母的组合
 * True 是合法的
 */
fun String.isValidPassword6To12(): Boolean {
    if (this.isEmpty()) {
        return false
    }
    // The lookaheads reject all-digit and all-letter strings: "abc123" passes, while "123456",
    // "abcdef" and anything with other characters fail.
    val regex = "^(?![0-9]+\$)(?![a-zA-Z]+\$)[0-9A-Za-z]{6,12}$" // 6到12位数字和字母的组合
    val pattern = Pattern.compile(regex)
    val matcher = pattern.matcher(this)
    return matcher.matches()
}

fun String.isValidPassword4To11(): Boolean {
    if (this.isEmpty()) {
        return false
    }
    // Same rule with lengths 4 to 11: "ab12" passes, "abcd" fails.
    val regex = "^(?![0-9]+\$)(?![a-zA-Z]+\$)[0-9A-Za-z]{4,11}$" // 4到11位数字和字母的组合
    val pattern = Pattern.compile(regex)
    val matcher = pattern.matcher(this)
    return matcher.matches()
}

/** True for an e-mail address (name@domain.tld), as Android's Patterns.EMAIL_ADDRESS reads one. */
fun isEmail(text: String?): Boolean = !text.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(text).matches()

/** True for text that is neither null, "" nor the literal "null". */
fun String?.hasText(): Boolean = !isEmptyOrNull()

/** The same as hasText. */
fun String?.hasContent(): Boolean = hasText()

/** This amount (rupiah, as text) as a price (PriceFormatter.format): "Rp" and the amount, 0 when it is not above zero. */
fun String?.formatMoney(): String = PriceFormatter.format(this)

/** The same as formatMoney: an amount below zero reads as 0. */
fun String?.positive(): String = formatMoney()
