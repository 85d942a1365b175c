/*
 * Builds its pickers in the constructor and keeps one Calendar, starting at the current moment,
 * that every picker writes into. The confirmed value therefore combines the last date and the last
 * time chosen. Each change also reports the calendar's time to onChange at once. The OK button
 * dismisses the dialog and hands listener the calendar's time, together with the view most
 * recently passed to show.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TimePicker
import java.util.Calendar

/**
 * A date (and, when its type asks, time) picker shown in a dialog; confirming tells the listener
 * the chosen moment.
 */
class TimePickerView(
    context: Context,
    private val listener: OnTimeSelectListener,
    private val onChange: (java.util.Date) -> Unit,
    type: BooleanArray,
    isDialog: Boolean
) {
    private val calendar = Calendar.getInstance()
    private val container = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private val dialog: Dialog = Dialog(context)
    /**
     * Sent back with the chosen time, so the listener can tell which show call it answers; it is
     * null until show runs.
     */
    private var shownFor: View? = null

    init {
        val datePicker = DatePicker(context)
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)) { _, y, m, d ->
            calendar.set(y, m, d)
            // Only date, hour and minute are ever set, so seconds and milliseconds stay as they
            // were at construction.
            onChange(calendar.time)
        }
        // A short type array counts its missing date entries as shown, e.g. an empty array still
        // shows the date picker, while missing hour or minute entries count as hidden.
        if (type.getOrElse(0) { true } || type.getOrElse(1) { true } || type.getOrElse(2) { true }) container.addView(datePicker)
        if (type.getOrElse(3) { false } || type.getOrElse(4) { false }) {
            container.addView(TimePicker(context).apply {
                setOnTimeChangedListener { _, h, min ->
                    calendar.set(Calendar.HOUR_OF_DAY, h)
                    calendar.set(Calendar.MINUTE, min)
                    onChange(calendar.time)
                }
            })
        }
        container.addView(Button(context).apply {
            setText(android.R.string.ok)
            setOnClickListener {
                dialog.dismiss()
                listener.onTimeSelect(calendar.time, shownFor)
            }
        })
        val root = FrameLayout(context)
        root.addView(container, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        dialog.setContentView(root)
        // Outside dialog mode the window is pushed to the screen bottom; the FrameLayout's bottom
        // gravity only places the pickers inside the window.
        if (!isDialog) dialog.window?.setGravity(Gravity.BOTTOM)
    }

    fun getDialog(): Dialog? = dialog

    /** The layout holding the pickers, inside the dialog's FrameLayout. */
    fun getDialogContainerLayout(): ViewGroup? = container

    fun show(v: View?) {
        shownFor = v
        dialog.show()
    }
}
