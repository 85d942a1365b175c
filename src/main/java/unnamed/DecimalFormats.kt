/*
 * Turns doubles into text with half-up rounding: formatDecimals pads to an exact fraction-digit
 * count and reuses one DecimalFormat per thread for counts 0 to 3, while formatMaxDecimals drops
 * trailing zeros and builds a fresh format on every call.
 */
package unnamed

import java.math.RoundingMode
import java.text.DecimalFormat

object DecimalFormats {
    // One cached format per thread for each small decimal count.
    private val formatCache = Array(4) { ThreadLocal<DecimalFormat>() }
    fun formatDecimals(value: Double, decimals: Int): String {
        val instance: DecimalFormat
        // Counts of 4 or more skip the cache, so a new format is built on each call.
        if (decimals < formatCache.size) {
            val threadLocal: ThreadLocal<DecimalFormat> = formatCache[decimals]
            val decimalFormat: DecimalFormat? = threadLocal.get()
            if (decimalFormat == null) {
                instance = createFormat(decimals)
                threadLocal.set(instance)
            } else {
                instance = decimalFormat
            }
        } else {
            instance = createFormat(decimals)
        }
        return instance.format(value)
    }

    fun formatMaxDecimals(value: Double, decimals: Int): String {
        // The minimum stays 0, so formatMaxDecimals(1.5, 3) gives "1.5".
        val instance: DecimalFormat = createFormat(0)
        instance.setMaximumFractionDigits(decimals)
        return instance.format(value)
    }

    private fun createFormat(decimals: Int): DecimalFormat {
        val instance: DecimalFormat = DecimalFormat("0")
        if (decimals > 0)
            instance.setMinimumFractionDigits(decimals)
        instance.setRoundingMode(RoundingMode.HALF_UP)
        return instance
    }

    val isDebug = false
}
