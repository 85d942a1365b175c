/*
 * Stateless string and number helpers: null-tolerant parsing, price and decimal formatting, URL
 * query parsing into maps and Bundles, URL-safe Base64 conversion, code-to-label lookups and one
 * analytics event. The *Safe parsers share one pattern: isNotEmptyOrNull rejects null, empty and
 * the literal text "null", then a conversion inside try/catch falls back to zero after printing
 * the stack trace. urlToBundle is built on getQueryParams, which is built on parseQueryParams.
 * Extensions declared inside the object are member extensions, so callers need NumberUtils as a
 * receiver in scope, for example via with(NumberUtils), to use them.
 */
package unnamed

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI

import java.math.BigDecimal
import java.util.regex.Pattern

import org.json.JSONException
import org.json.JSONObject

object NumberUtils {

    /**
     * 将https替换为http
     */
    @JvmStatic
    fun forceHttp(str: String?): String? {
        // Replaces every occurrence, not only the scheme; null comes back as null.
        if (str?.contains("https") == true) {
            return str.replace("https", "http")
        }
        return str
    }

    /**
     * 将一个url地址格式化成Bundle对象
     *
     * @param url 需要解析的url
     * @return 返回解析后的bundle对象
     */
    @JvmStatic
    fun urlToBundle(url: String): Bundle {
        val params = this.getQueryParams(url)
        val b = Bundle()
        val iterator: Iterator<*> = params.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next() as Map.Entry<*, *>
            b.putString(entry.key as String, entry.value as String)
        }
        return b
    }

    /**
     * 判断是否为空字符串或者字符串是否为“null”
     *
     * @param o 需要判断的字符串
     * @return 如果字符串为空,返回true,否则返回false
     */
    @JvmStatic
    fun isEmptyOrNullString(o: String?): Boolean {
        // TextUtils.isEmpty only checks length, so " " counts as non-empty while the text "null"
        // counts as empty.
        return TextUtils.isEmpty(o) || o == "null"
    }

    /**
     * 是否含有中文（也包含日文字符）
     *
     * @param str 待校验字符串
     * @return 是否为中文
     * @warn 不能校验是否为中文标点符号
     */
    fun containsChinese(str: String): Boolean {
        // Tests each UTF-16 char against the range and stops at the first hit; an empty string
        // gives false.
        for (c in str) {
            if (c >= '\u4e00' && c <= '\u9fa5') {
                return true
            }
        }
        return false
    }

    /**
     * 判断是否为整数
     *
     * @param str 传入的字符串
     * @return 是整数返回true, 否则返回false
     */
    fun isInteger(str: String): Boolean {
        // The digits use *, so "", "+" and "-" also match, and there is no length limit.
        val pattern = Pattern.compile("^[-\\+]?[\\d]*$")
        return pattern.matcher(str).matches()
    }

    /**
     * 判断是不是一个合法的非空字符串
     *
     * @param value 传入的字符串
     */
    fun isNotEmptyOrNull(value: String?): Boolean {
        return !isEmptyOrNullString(value)
    }



    /**
     * 判断是不是数字
     *
     * @param str 输入的字符串
     * @return 判断输入的字符串是不是数字
     */
    fun isDigits(str: String?): Boolean {
        if (str == null) {
            return false
        } else {
            // The * allows zero digits, so an empty string returns true; signs and decimal points
            // give false.
            val pattern = Pattern.compile("[0-9]*")
            return pattern.matcher(str).matches()
        }
    }

    /**
     * 是否只包含字母,数字,汉字
     *
     * @param content 需要检测的内容
     * @return 返回是否只包含字母,数字,汉字
     */
    fun isAlphanumericChinese(content: String): Boolean {
        /**下面[]中的\u4E00-\u9FA5中间这个杠不能删除！因为这是中文Unicode编码的范围！*/
        val regEx = "^[a-zA-Z0-9\u4E00-\u9FA5]+$"
        // The + needs at least one char, so empty content gives false; spaces and punctuation also
        // fail.
        val p = Pattern.compile(regEx)
        val m = p.matcher(content)
        return m.matches()
    }

    /**
     * 上传行为到数据中心
     */

    @JvmStatic
    @Throws(JSONException::class)
    fun trackOpenAppClick(s: String?) {
        if(s.isNotEmpty()){
            // The event "openAppClick" carries the text under "url" plus the id from
            // DeviceIdHelper.
            val jsonObject = JSONObject()
            jsonObject.put("url", s)
            jsonObject.put("deviceId", DeviceIdHelper.getDeviceId())
            SensorsDataAPI.sharedInstance().track("openAppClick", jsonObject)
        }
    }

    /**
     * @description：获取两个字符串之间的字符串
     **/
    fun String?.substringBetween(start: String, end: String? = null): String? {
        // A null receiver returns null before any search.
        this ?: return null
        return if (end == null) {
            // Without end, everything after the first start is returned, e.g. "a=b=c" with "="
            // gives "b=c".
            if (contains(start)) substring(indexOf(start) + start.length) else null
        } else {
            if (contains(start) && contains(end)) {
                // Uses the first occurrence of end after start; if there is none, null is returned,
                // e.g. "]a[" with "[" and "]".
                val from = this.indexOf(start) + start.length
                val to = this.indexOf(end, from)
                if (to >= 0) this.substring(from, to) else null
            } else {
                null
            }
        }
    }

    fun urlSafeToBase64(urlSafeBase64: String): String {
        // Reverses toUrlSafeBase64: restores + and /, then pads the length to a multiple of four.
        val temp = urlSafeBase64
            .replace("-", "+")
            .replace("_", "/")

        // E.g. a 6-character input leaves remainder 2, so two "=" are appended; a multiple of four
        // gets none.
        val paddingNeeded = temp.length % 4
        val built = StringBuilder(temp)
        if (paddingNeeded > 0) {
            for (i in 0 until 4 - paddingNeeded) {
                built.append("=")
            }
        }
        return built.toString()
    }

    /**
     * html转移字符
     */
    fun escapeHtml(text: String?): String {
        // Null and empty both give "". Each char is checked once, so an existing entity is escaped
        // again, e.g. "&lt;" becomes "&amp;lt;".
        if (text == null || text.isEmpty()) {
            return ""
        }
        val buffer = StringBuffer()
        for (i in 0 until text.length) {
            val charAt = text[i]
            if (charAt == '<') {
                buffer.append("&lt;")
            } else if (charAt == '>') {
                buffer.append("&gt;")
            } else if (charAt == '&') {
                buffer.append("&amp;")
            } else if (charAt == '\"') {
                buffer.append("&quot;")
            } else {
                buffer.append(charAt)
            }
        }
        return buffer.toString()
    }


    /***
     * 把Long转换成String
     */
    fun longToString(num: Long?): String {
        // Null gives an empty string, not the text "null".
        return if (num != null) {
            "$num";
        } else {
            "";
        }
    }


    /**
     * 为空使用默认值
     * @param defaultValue 默认字符串
     * @return String
     */
    fun String?.defaultIfEmpty(defaultValue: String): String {
        // Only null or zero length selects the default; blank text is kept.
        return if (this.isNullOrEmpty()) {
            defaultValue
        } else {
            this
        }
    }


    /**
     * 如果数字是整型去掉尾部，%.1f浮点型小数位至少1位
     * @receiver String
     * @return String
     */
    fun trimTrailingZeros(value: String?): String {
        // E.g. "12.0" and "12.005" give "12", "12.50" stays, "1.2.3" gives "1.2" since only two
        // parts are used; no dot returns the input, null gives "".
        var str = value
        // 检查字符串是否包含小数点
        if (str?.contains(".",ignoreCase = false) == true) {
            // 按小数点分割
            val parts = str.split(".",limit = 0)
            if (parts.size > 1) {
                // 小数部分为"0"或以"00"开头时只保留整数部分
                return if (parts[1] != "0" && !parts[1].startsWith("00")) {
                    "${parts[0]}.${parts[1]}"
                } else {
                    parts[0]
                }
            }
        }
        // 如果没有小数点，返回原字符串
        return str ?: ""
    }

    /**
     * value.substring(lastIndexOf(start)+1,value.length)
     * @param value String
     * @param start String
     * @return String
     */
    fun substringAfter(value: String, start: String): String {
        // The +1 skips exactly one character, so this fits a one-character start; an absent start
        // gives index -1 and the whole value.
        return value.substring(value.lastIndexOf(start) + 1, value.length)
    }

    /**
     * 下标合法时截取字符串，否则返回空字符串
     */
    fun safeSubstring(value: String, start: Int, end: Int): String {
        // start greater than end fails this check, and an empty string is returned.
        if (start >= 0 && start < value.length && end >= 0 && end <= value.length && start <= end) {
            // start equal to value.length is rejected as well; it could only have produced an
            // empty string.
            return value.substring(start, end)
        }
        return ""
    }

    /**
     * value.substring(0,lastIndexOf(end)+1)
     */
    fun substringToLast(value: String, end: String): String {
        // The result keeps the last end character; an absent end gives index -1, so the result is
        // empty.
        return value.substring(0, value.lastIndexOf(end) + 1)
    }

    /**
     * 按冒号分割字符串，不含冒号时返回空列表
     */
    fun splitByColon(value: String?): List<String> {
        if (value != null && value.contains(":")) {
            // Empty pieces are kept, e.g. "a::b" gives ["a", "", "b"].
            return value.split(":")
        }
        return ArrayList()
    }

    /**
     * 去掉字符串末尾的两个字符
     */
    fun dropLastTwo(value: String): String {
        // Needs at least two chars; a shorter value makes substring throw
        // StringIndexOutOfBoundsException.
        return value.substring(0, value.length - 2)
    }


    //==================保留小数点后两位并去掉末尾的.00====================
    fun parseDoubleSafe(quantity: String?): Double {
        // Null, empty and "null" give 0.0 without parsing; unparsable text also gives 0.0 after
        // the stack trace.
        var result = 0.0
        if (!NumberUtils.isNotEmptyOrNull(quantity)) {
            return result
        }
        try {
            result = (quantity?.toDouble() ?: 0.0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * 保留两位小数并去掉末尾的.00，小于等于0时返回"0"
     */
    fun formatPrice(quantity: String?): String {
        var result = "0"
        if (!NumberUtils.isNotEmptyOrNull(quantity)) {
            return result
        }
        try {
            var double = (quantity?.toDouble() ?: 0.0)
            // BigDecimal(double) takes the binary value, then HALF_UP rounds to two places, e.g.
            // "3" gives "3.00" and "12.5" gives "12.50".
            result = BigDecimal(double).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
            // Zero and negative amounts become "0" whatever the rounding gave.
            if (double <= 0.0) {
                result = "0"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Only a literal ".00" is removed, so "3.00" gives "3" but "12.50" stays; unparsable input
        // keeps the initial "0".
        val value = result.replace(".00", "")
        return value
    }
    //=================================================================


    fun formatDouble(x: Double, z: Int): String {
        // The default locale decides the decimal separator; z must be non-negative or the format
        // string is invalid.
        return String.format("%." + z + "f", x)
    }

    fun formatFloat(x: Float, z: Int): String {
        // Same rules as formatDouble.
        return String.format("%." + z + "f", x)
    }

    /**
     * 转换为URL安全的Base64字符串
     */
    fun String.toUrlSafeBase64(): String {
        // E.g. "a+b/c==" becomes "a-b_c"; urlSafeToBase64 restores the padding from the length.
        return run {
            replace("+", "-")
                .replace("/", "_")
                .replace("=", "")
        }
    }

    /**
     * 将string转换为float
     * @return Float
     */
    fun String?.parseFloatSafe(): Float {
        // Same pattern as parseDoubleSafe, with 0f as the fallback.
        var result = 0f
        if (!NumberUtils.isNotEmptyOrNull(this)) {
            return result
        }
        try {
            result = this?.toFloat() ?: 0f
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * 统一保留一位小数
     */
    fun Float.formatFloatOneDecimal(): String {
        // Rounds HALF_UP in the default locale, e.g. 2.25f prints "2.3".
        return String.format("%.1f", this)
    }

    /**
     * 将字符串转换为保留一位小数的字符串
     */
    fun parseAndFormatFloat(value: String?):String{
        // 处理 null 或空字符串的情况
        if (value.isNullOrEmpty()) {
            // Null or empty gives "0.0", while unparsable text gives "0".
            return "0.0"
        }
        return try {
            // 尝试将字符串转换为浮点数
            val floatValue = value.toFloat()
            floatValue.formatFloatOneDecimal()
        } catch (e: Exception) {
            "0"
        }
    }

    /**
     * 转换成整数
     * @return Int
     */
    @JvmStatic
    fun parseIntSafe(value: Any?): Int {
        var result = 0
        try {
            if (value != null) {
                result = value.toString().toDouble().toInt()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }


    /**
     * 将字符串转换为Long
     * @receiver String?
     * @return Long
     */
    fun String?.parseLongSafe(): Long {
        var result = 0L
        if (!NumberUtils.isNotEmptyOrNull(this)) {
            return result
        }
        try {
            // toLong accepts only whole numbers, so "3.5" falls back to 0 after the stack trace.
            result = this?.toLong() ?: 0L
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }


    /**
     * 字符串是否包括换行
     * @receiver String
     * @return Boolean
     */
    fun String.containsNewline(): Boolean {
        // Only "\n" counts; a lone "\r" gives false.
        return if (isEmpty()) {
            false
        } else {
            this.contains("\n")
        }
    }


    fun matchPeriodName(str: String?): String {
        // Any other value, including null, gives the third label.
        return when (str) {
            "1" -> {
                "上半场"
            }
            "2" -> {
                "下半场"
            }
            else -> {
                "加时"
            }

        }
    }
    fun Int.intToChinese(): String {
        // Numbers outside 1..10, such as 0 or 11, come back as their decimal text.
        return this.toString().stringToChinese()
    }

    /**
     * 将1到10的数字字符串转换为中文数字，其他原样返回
     */
    fun String?.stringToChinese(): String {
        // A null receiver falls into else, where the template produces the text "null".
        return when(this){
            "1" -> "一"
            "2" -> "二"
            "3" -> "三"
            "4" -> "四"
            "5" -> "五"
            "6" -> "六"
            "7" -> "七"
            "8" -> "八"
            "9" -> "九"
            "10" -> "十"
            else -> "${this}"
        }
    }

    /**
     * 获取URL中的参数
     * @param url String
     * @return HashMap<String, String>
     */
    fun getQueryParams(url: String): HashMap<String, String> {
        return try {
            // Only the text between the first and second "?" is parsed; a URL without "?" yields
            // null and so an empty map.
            parseQueryParams(url.split("?").getOrNull(1))
        } catch (exception: Exception) {
            exception.printStackTrace()
            HashMap()
        }
    }


    // 解析查询参数并生成 HashMap
    fun parseQueryParams(queryString: String?): HashMap<String, String> {
        val hashMap = HashMap<String, String>()
        try {
            // Items are split on every "=", so "a=x=y" stores only "x"; items without "=" are
            // skipped and a repeated key keeps its last value.
            queryString?.split("&")?.forEach { item ->
                val splitIndex = item.split("=")
                if (splitIndex.size >= 2) {
                    hashMap[splitIndex[0]] = splitIndex[1]
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return hashMap
    }

    /**
     * 支付方式
     * 0-cod
     * 1-ali_pay
     * 2-wx_pay
     * 3-ovo
     * 4-gopay
     * 5-shoppepay
     * 6-dana
     *7-qris pay
     *8-bca
     *9-mandiri
     *10-bni
     *11-bri
     *12-信用卡
     */
    fun paymentTypeName(payType: String): String {
        // Unknown codes give an empty string.
        return when (payType) {
            "0" -> "COD"
            "1" -> "AliPay"
            "2" -> "WeChat"
            "3" -> "OVO"
            "4" -> "GoPay"
            "5" -> "ShoppePay"
            "6" -> "DANA"
            "7" -> "QRIS"
            "8" -> "BCA"
            "9" -> "MANDIRI"
            "10" -> "BNI"
            "11" -> "BRI"
            "12" -> "CARD"
            else -> ""
        }
    }


    /**
     * 从颜色字符串中解析颜色，如果解析失败则返回默认颜色
     *
     * @param colorStr: 要解析的颜色字符串
     * @param default: 默认颜色字符串，默认值为 "#FF4A4A"
     * @return 返回解析后的颜色值，如果解析失败则返回默认颜色
     * */
    fun String?.parseColorOrDefault(default: String = "#FF4A4A"): Int {
        return try {
            // Any exception from parsing this falls back to default, which is parsed without a
            // guard, so an invalid default throws.
            Color.parseColor(this)
        } catch (e: Exception) {
            Color.parseColor(default)
        }
    }


    /**
     * 去除价格末尾的 .0 或 .00
     *
     * @param price 原始价格
     * @return 去掉 .0 或 .00 后的价格字符串
     */
    fun trimPriceZeros(price: Double): String {
        // Double.toString always prints a fraction digit: 12.0 gives "12.0", trimmed to "12"; 12.5
        // stays "12.5"; scientific forms such as "1.0E10" are returned as is.
        val priceStr = price.toString()
        return when {
            priceStr.endsWith(".0") || priceStr.endsWith(".00") -> price.toInt().toString()
            else -> priceStr
        }
    }

    /**
     * 截取字符串
     *
     * @param length 最大长度
     * @return 截取后的字符串
     */
    fun truncate(input: String?,length: Int): String {
        // A zero or negative length means no limit and null gives ""; e.g. "abcdef" with 3 gives
        // "abc".
        if (length <= 0) return input.orEmpty()
        return input.orEmpty().let { if (it.length < length) it else it.substring(0, length) }
    }


    /**
     * 为null或空时返回空字符串
     * @return String
     */
    fun String?.orEmpty(): String {
        return this.defaultIfEmpty("")
    }

    /**
     * 返回两个浮点数的和
     * @param num1 第一个浮点数
     * @param num2 第二个浮点数
     * @return 两个浮点数的和
     */
    fun plus(num1: Float, num2: Float): Float {
        return num1 + num2
    }

}
