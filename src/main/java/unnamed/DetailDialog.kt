/*
 * The views are built in onCreate from dialog_detail, so withTitle must be called before the
 * dialog is first shown; a later call changes nothing on screen. The listener receives the dialog
 * so that it can close it on confirm.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.bravovel.freshstore.R

/**
 * A question with cancel and confirm: cancel closes it and tells the listener false; confirm tells
 * it true and leaves the closing to the listener. The title shows once withTitle gave one.
 */
class DetailDialog(context: Context, themeResId: Int, private val message: String?, private val listener: ConfirmListener) :
    Dialog(context, themeResId) {

    fun interface ConfirmListener {
        fun onResult(dialog: Dialog, result: Boolean)
    }

    /**
     * Read only once, in onCreate; it stays null until withTitle sets it.
     */
    private var title: String? = null

    fun withTitle(title: String?): DetailDialog {
        this.title = title
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_detail)
        findViewById<TextView>(R.id.detailTitleTv).apply {
            text = title
            // A null or empty title hides the title view entirely instead of leaving a blank row.
            visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        findViewById<TextView>(R.id.detailMessageTv).text = message
        findViewById<View>(R.id.detailCancelTv).setOnClickListener {
            // The dialog is dismissed before the listener runs, so on cancel the listener always
            // gets a dialog that is already closed.
            dismiss()
            listener.onResult(this, false)
        }
        // No dismiss here: the dialog stays open until the listener closes it.
        findViewById<View>(R.id.detailOkTv).setOnClickListener { listener.onResult(this, true) }
    }
}
