/*
 * Compares a timestamp with tomorrow by calendar date in the default time zone. Year and day of
 * year must both match, so on 31 December it matches 1 January of the next year, not of this year.
 */
package unnamed

import java.util.Calendar

object TimeUtils {
    /** Whether millis (epoch ms) falls on tomorrow's date, in this device's time zone. */
    fun isTomorrow(millis: Long): Boolean {
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1) }
        val day = Calendar.getInstance().apply { timeInMillis = millis }
        return day.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR) &&
            day.get(Calendar.DAY_OF_YEAR) == tomorrow.get(Calendar.DAY_OF_YEAR)
    }
}
