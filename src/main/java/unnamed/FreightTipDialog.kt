/*
 * Created through newInstance, which sets the fee text on the instance before the dialog is shown.
 */
package unnamed

import android.view.View
import android.widget.TextView
import com.bravovel.freshstore.R

/** Explains how the delivery fee is charged: the fee rule's text and a button that closes it. */
class FreightTipDialog : BaseDialogFragment2() {

    companion object {
        fun newInstance(feeRule: String?) = FreightTipDialog().apply { this.feeRule = feeRule }
    }

    /**
     * Held only in a field, not in the arguments, so it is null if the system recreates the
     * fragment.
     */
    private var feeRule: String? = null

    override fun getLayoutId() = R.layout.dialog_freight_tip

    override fun getTheme() = R.style.dialog

    override fun initView(view: View) {
        super.initView(view)
        setCenterPosition()
        view.findViewById<TextView>(R.id.feeRuleTv).text = feeRule
        // The dialog closes only through this button or the dialog's own dismiss rules.
        view.findViewById<View>(R.id.confirmTv).setOnClickListener { dismiss() }
    }
}
