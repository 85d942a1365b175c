/*
 * A bottom-anchored two-choice sheet plus a cancel button, all wired in init. A choice tap reports
 * 0 or 1 to whatever listener is set at the moment of the tap. Choice taps do not close the sheet
 * themselves. Only cancel does, or the confirm wrapper installed by setOnConfirmListener.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.bravovel.freshstore.R

/**
 * A bottom sheet of two choices (e.g. take a photo / pick pictures) and cancel. A tap on a choice
 * gives its position (0 first, 1 second) to the listener set with setOnItemSelectListener.
 */
class ConfirmDialog(activity: Activity, first: String, second: String) : Dialog(activity) {
    /**
     * While null, tapping either choice does nothing.
     */
    private var listener: OnItemSelectListener? = null

    init {
        setContentView(R.layout.dialog_confirm_select)
        window?.apply {
            setGravity(Gravity.BOTTOM)
            // Full width and only as tall as its content.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        findViewById<TextView>(R.id.tv_first).apply {
            text = first
            setOnClickListener { listener?.onPayTypeSelected(0) }
        }
        findViewById<TextView>(R.id.tv_second).apply {
            text = second
            setOnClickListener { listener?.onPayTypeSelected(1) }
        }
        // Cancel only dismisses and calls no listener.
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }

    /**
     * A question (the first line) and a confirm choice: setOnConfirmListener's action runs on
     * confirm, after which the dialog closes.
     */
    constructor(activity: Activity, question: String) : this(activity, question, activity.getString(R.string.address_confirm))

    /**
     * Replaces any listener set before. Only position 1, the second line, counts as confirm: it
     * dismisses and then runs action. Tapping the first line, which holds the question, does
     * nothing. Returns the dialog for chaining.
     */
    fun setOnConfirmListener(action: () -> Unit): ConfirmDialog {
        listener = object : OnItemSelectListener {
            override fun onPayTypeSelected(position: Int) {
                if (position == 1) {
                    dismiss()
                    action()
                }
            }
        }
        return this
    }

    /**
     * Every static setter here only assigns the listener field, so whichever setter was called
     * last wins.
     */
    companion object {
        @JvmStatic
        fun setOnItemSelectListener(dialog: ConfirmDialog, listener: OnItemSelectListener?) {
            dialog.listener = listener
        }

        /** The same as setOnItemSelectListener. */
        @JvmStatic
        fun setOnPayTypeSelected(dialog: ConfirmDialog, listener: OnItemSelectListener?) = setOnItemSelectListener(dialog, listener)

        @JvmStatic
        fun setListener(dialog: ConfirmDialog, listener: OnItemSelectListener?) = setOnItemSelectListener(dialog, listener)
    }

    /** The same as setOnItemSelectListener, as some pages reach it. */
    object DialogHelper {
        @JvmStatic
        fun setListener(dialog: ConfirmDialog, listener: OnItemSelectListener?) = setOnItemSelectListener(dialog, listener)
    }
}
