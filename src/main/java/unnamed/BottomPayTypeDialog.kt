/*
 * Shows a dialog at the bottom of the screen, stretched to full width and sized to its content,
 * with the buttompaytypedialog layout as its content. Every constructor calls initWindow; the
 * context-only one also applies the bottom_dialog style.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import com.bravovel.freshstore.R

class BottomPayTypeDialog : Dialog {

    constructor(context: Context) : super(context, R.style.bottom_dialog) {
        initWindow(context)
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        initWindow(context)
    }

    constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener
    ) : super(context, cancelable, cancelListener) {
        initWindow(context)
    }

    private fun initWindow(context: Context) {
        val inflate = LayoutInflater.from(context).inflate(R.layout.buttompaytypedialog,null,false)
        setContentView(inflate)

        val window = window
        val layoutParams = window?.attributes

        // The attributes object is changed and then assigned back to the window so the new width
        // and height take effect.
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = layoutParams
        window?.setGravity(Gravity.BOTTOM)
    }
}
