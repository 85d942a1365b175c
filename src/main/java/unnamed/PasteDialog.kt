/*
 * Shows a small paste prompt over the lower part of an anchor view and runs confirmAction when its
 * text is tapped. The window is placed in onStart, after onCreate has set the layout. This means
 * the anchor's position is read again each time the dialog is shown.
 */
package unnamed

import com.bravovel.freshstore.R
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat

class PasteDialog(
    context: Context,
    private val anchorView: View
) : Dialog(context) {

    var confirmAction: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_paste)
    }

    override fun onStart() {
        super.onStart()
        val location = IntArray(2)
        anchorView.getLocationInWindow(location)
        
        window?.apply {
            setDimAmount(0.2f) 
            attributes = attributes.apply {
                x = location[0]
                // The dialog starts 65% of the way down the anchor. For example, a 100 px tall
                // anchor at y=400 puts it at y=465.
                y = location[1] + (anchorView.height * 0.65).toInt()
            }
            // START|TOP gravity makes x and y offsets from the top-left corner instead of from the
            // centre.
            setGravity(Gravity.START or Gravity.TOP)
            decorView.apply {
                // A transparent background with no padding makes the layout's own bounds the
                // dialog's visible edge.
                setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
                setPadding(0, 0, 0, 0)
            }
        }
        findViewById<TextView>(R.id.text).setOnClickListener {
            confirmAction?.invoke()
            dismiss()
        }
    }
}
