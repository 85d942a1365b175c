/*
 * Converts between epoch milliseconds and the day-first texts of the pick-up screens. Every parse
 * goes through one strict SimpleDateFormat helper, in Locale.US and the default time zone, which
 * returns null instead of throwing. Each public method then picks its own fallback: now, or 0.
 */
package unnamed

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Dates of the pick-up window: "dd-MM-yyyy" days and "dd-MM-yyyy HH:mm" moments. */
object TimeFormatter {
    private const val DAY = "dd-MM-yyyy"

    /**
     * The day of a delivery time as "dd-MM-yyyy": the time may be epoch milliseconds or a
     * "yyyy-MM-dd..." text; anything else gives today.
     */
    @JvmStatic
    fun formatDate(time: String?): String {
        // A number is read as epoch milliseconds; otherwise only the first ten characters are
        // parsed as a day, so any time after them is dropped.
        val millis = time?.trim()?.toLongOrNull()
            ?: parse(time?.trim()?.take(10), "yyyy-MM-dd")
            ?: System.currentTimeMillis()
        return SimpleDateFormat(DAY, Locale.US).format(Date(millis))
    }

    /** "dd-MM-yyyy HH:mm" to epoch milliseconds (0 when it can't be read). */
    @JvmStatic
    fun dateToStamp(text: String?): Long = parse(text?.trim(), "$DAY HH:mm") ?: 0L

    /**
     * A moment as epoch milliseconds: "yyyy-MM-dd HH:mm:ss", or a time of day "HH:mm" taken as
     * today (0 when it can't be read).
     */
    @JvmStatic
    fun strToDateLong(text: String?): Long {
        val value = text?.trim() ?: return 0L
        parse(value, "yyyy-MM-dd HH:mm:ss")?.let { return it }
        // "08:30" parses to that time on the epoch day; only its hour and minute are copied onto
        // today, with seconds and milliseconds zeroed.
        val time = parse(value, "HH:mm") ?: return 0L
        val clock = Calendar.getInstance().apply { timeInMillis = time }
        return Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, clock.get(Calendar.HOUR_OF_DAY))
            set(Calendar.MINUTE, clock.get(Calendar.MINUTE))
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }

    private fun parse(text: String?, pattern: String): Long? {
        if (text.isNullOrEmpty()) return null
        return try {
            // Strict parsing rejects values such as month 13 or hour 25, while text after the
            // matched part is not checked.
            SimpleDateFormat(pattern, Locale.US).apply { isLenient = false }.parse(text)?.time
        } catch (e: Exception) {
            null
        }
    }

    /** Seconds as "mm:ss". */
    @JvmStatic
    fun formatMinutesSeconds(seconds: Long): String = DateFormatter.format_min_sec(seconds)
}
