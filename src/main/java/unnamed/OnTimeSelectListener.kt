/*
 * Declared as a fun interface, so a Kotlin lambda can serve as the listener.
 */
package unnamed

import android.view.View
import java.util.Date

/** Hears the date a TimePickerView's user confirmed; v is the view the picker was shown for. */
fun interface OnTimeSelectListener {
    fun onTimeSelect(date: Date, v: View?)
}
