/*
 * Single-button alert: the title and content given at construction are written into the
 * dialog_warn views by bindViews. Tapping confirm runs the action from setConfirmAction, then
 * dismisses.
 */
package unnamed

import android.content.Context
import android.widget.TextView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.widget.round.RoundTextView

/**
 * 只有确认按钮的提示Dialog
 * val warnDialog = WarnDialog(this, "", "")
    warnDialog.setConfirmAction {
    ... do something
    }
    warnDialog.show()
 *
 */
class WarnDialog(context: Context, title: String, content: String) : BaseDialog(context) {

    /**
     * A no-op by default, so an unset action makes confirm only dismiss; it is read at tap time,
     * so it may be set after binding.
     */
    private var onConfirm: () -> Unit = {}
    private var title: String = ""
    private var content: String = ""

    init {
        this.title = title
        this.content = content
    }

    override fun getLayoutId() = R.layout.dialog_warn

    override fun bindViews() {
        findViewById<TextView>(R.id.tvTitle)?.text = title
        findViewById<TextView>(R.id.tvContent)?.text = this.content
        findViewById<RoundTextView>(R.id.tvConfirm)?.setOnClickListener {
            onConfirm()
            dismiss()
        }

    }

    /**
     * Returns this so the call chains straight into show().
     */
    fun setConfirmAction(method: () -> Unit): WarnDialog {
        this.onConfirm = method
        return this
    }
}
