/*
 * Collects the picker's settings through chained setters, each returning the builder, and passes
 * them all to the TimePickerView constructor in build. Unset values fall back to a change callback
 * that does nothing, date fields only, and a window pushed to the screen bottom.
 */
package unnamed

import android.content.Context
import java.util.Date

/** Builds a TimePickerView: what to tell on confirm and on each change, which fields show, dialog or not. */
class TimePickerBuilder(private val context: Context, private val listener: OnTimeSelectListener) {
    private var onChange: (Date) -> Unit = {}
    /**
     * By default only year, month and day show; setType keeps the array it is given.
     */
    private var type = booleanArrayOf(true, true, true, false, false, false)
    private var dialog = false

    fun setTimeSelectChangeListener(onChange: (Date) -> Unit) = apply { this.onChange = onChange }

    /** Year, month, day, hours, minutes, seconds: which of them the picker offers. */
    fun setType(type: BooleanArray) = apply { this.type = type }

    fun isDialog(dialog: Boolean) = apply { this.dialog = dialog }

    fun build() = TimePickerView(context, listener, onChange, type, dialog)
}
