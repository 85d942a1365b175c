package unnamed

import android.text.TextUtils
import io.reactivex.disposables.Disposable
import android.view.View
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * 通过 RxTaskRunner.runOnMain 运行块
 * @param func 待执行的函数块
 */
inline fun runOnMainThread(crossinline func: () -> Unit) {
    RxTaskRunner.runOnMain { func() }
}

/**
 * 通过 RxTaskRunner.runOnComputation 运行块
 * @param func 待执行的函数块
 */
inline fun runOnBackground(crossinline func: () -> Unit) {
    RxTaskRunner.runOnComputation { func() }
}

/**
 * 通过 RxTaskRunner.runOnIo 运行块
 * @param func 待执行的函数块
 */
inline fun runOnWorkThread(crossinline func: () -> Unit) {
    RxTaskRunner.runOnIo { func() }
}

/**
 * Strings no longer than length are returned unchanged. Longer ones are cut and get "..."
 * appended, so "abcdef".truncate(3) gives "abc...", which is length + 3 characters long. A
 * negative length on a non-empty string makes substring throw.
 */
inline fun String.truncate(length: Int): String {
    return takeIf { it.isNotEmpty() }?.takeIf { it.length > length }
        ?.substring(0, length)?.plus("...") ?: this
}

fun View.getViewX(): Int {
    val locations = IntArray(2)
    getLocationInWindow(locations)
    return locations[0]
}

fun View.getViewY(): Int {
    val locations = IntArray(2)
    getLocationInWindow(locations)
    return locations[1]
}

/**
 * The result is true when reg is found at least once anywhere in the string; a whole-string match
 * is not needed. An empty string or empty reg gives false, and an invalid reg throws
 * PatternSyntaxException.
 */
fun String.countRegexMatches(reg:String): Boolean {
    if (this.isNullOrEmpty() || reg.isNullOrEmpty()){
        return false
    }
    val pattern = Pattern.compile(reg) // 定义正则表达式模式
    val matcher = pattern.matcher(this) // 将输入字符串与模式匹配
    var count = 0 // 初始化匹配计数器
    while (matcher.find()) { // 循环查找匹配项
        count++ // 增加匹配计数器
    }
    return count > 0 // 返回是否存在匹配项
}
fun isEmptyText(text: String?): Boolean {
    return TextUtils.isEmpty(text)
}


val String.isValidIdCard: Boolean
    get() {
        if (this.isNullOrEmpty()) return false
        // Only length and characters are checked: 15 digits, 18 digits, or 17 digits followed by X
        // or x. No check digit is verified.
        val regex = "(^\\d{15}$)|(^\\d{18}$)|(^\\d{17}(\\d|X|x)$)"
        val pattern = Pattern.compile(regex)
        val matcher = pattern.matcher(this)
        return matcher.matches()
    }

val String.isValidPhone: Boolean
    get() {
        if (this.isNullOrEmpty()) return false

     // Accepts 11 digits starting with 1 whose second digit is 3 to 9, for example 13800000000.
     return Regex("^1[3-9]\\d{9}$").matches(this)

    }


val String.isValidChineseName: Boolean
    get() {
        if (this.isNullOrEmpty()) return false
        val regex = "^[\\u4e00-\\u9fa5]{2,10}$"//2到10个汉字
        val pattern = Pattern.compile(regex)
        val matcher = pattern.matcher(this)
        return matcher.matches()
    }
fun String.matchesRegex(reg: String?): Boolean {
    // Unlike countRegexMatches, the whole string must match reg. A null or empty reg gives false.
    if (this.isNullOrEmpty() || reg.isNullOrEmpty()){
        return false
    }
    val pattern: Pattern = Pattern.compile(reg)
    val matcher: Matcher = pattern.matcher(this)
    return matcher.matches()
}

fun isNotEmptyText(text: String?): Boolean {
    return !isEmptyText(text)
}

/** text, or "" for null. */
fun safeString(text: String?): String = text ?: ""

/** isNotEmptyText under the name the landing page's check calls. */
fun notEmpty(text: String?): Boolean = isNotEmptyText(text)

/** isNotEmptyText under the name the share icon's check calls. */
fun isNotEmpty(text: String?): Boolean = isNotEmptyText(text)

inline fun runDelayed(crossinline task: () -> Unit) {
    runOnWorkThread {
        task()
    }
}

inline fun postDelayedWithHandle(delayedTime: Long,crossinline task: () -> Unit):Disposable{

   return RxTaskRunner.runDelayed(delayedTime){
        task()
    }
}


fun Boolean.booleanToInt(): Int {
    return selectValue(1, 0)
}

fun <R> Boolean.selectValue(trueObj: R, falseObj: R) = if (this) trueObj else falseObj

fun isNotNull(any: Any?):Boolean{
    return if (any == null) false else true
}

/** The first value when this is true, else the second. */
fun <T> Boolean.select(ifTrue: T, ifFalse: T): T = if (this) ifTrue else ifFalse

/** `cond.yes { a }.otherwise { b }`: a when cond holds, else b. */
inline fun <T> Boolean.yes(block: () -> T): Option<T> = if (this) Some(block()) else NoValue

inline fun <T> Option<T>.otherwise(block: () -> T): T = when (this) {
    is Some -> data
    NoValue -> block()
}

/** The helpers above as called through ConditionUtils.x(...). */
object ConditionUtils {
    /** ifTrue when condition holds, else ifFalse. */
    fun <T> ifValue(condition: Boolean, ifTrue: T, ifFalse: T): T = condition.selectValue(ifTrue, ifFalse)

    fun <T> selectValue(condition: Boolean, ifTrue: T, ifFalse: T): T = condition.selectValue(ifTrue, ifFalse)

    fun isNotEmpty(text: String?): Boolean = isNotEmptyText(text)

    /** Runs task once delayedTime ms from now; disposing the result cancels it. */
    fun postDelayedWithHandle(delayedTime: Long, task: () -> Unit): Disposable =
        unnamed.postDelayedWithHandle(delayedTime) { task() }
}
