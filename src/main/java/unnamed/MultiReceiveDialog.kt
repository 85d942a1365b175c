/*
 * Shows a centred dialog that describes a ProductReceiveBean. It is built only through
 * newInstance, and the caller sets both button callbacks with setCallbacks.
 */
package unnamed

import android.view.View
import android.widget.TextView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.ProductReceiveBean

/**
 * Offers several cut-price products: one button takes them all to checkout, the other only the
 * product the user cut.
 */
class MultiReceiveDialog : BaseDialogFragment2() {
    /**
     * Set only by newInstance; initView passes it to describeReceiveProducts for the text.
     */
    private var bean: ProductReceiveBean? = null
    private var activate: (() -> Unit)? = null
    private var notActivate: (() -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.dialog_receive_product

    fun setCallbacks(activate: () -> Unit, notActivate: () -> Unit) {
        this.activate = activate
        this.notActivate = notActivate
    }

    override fun initView(view: View) {
        setCenterPosition()
        view.findViewById<TextView>(R.id.receiveProductsTv).text = describeReceiveProducts(bean)
        // Each choice dismisses the dialog first and then runs its callback; a callback that was
        // never set is skipped. The close icon only dismisses.
        view.findViewById<View>(R.id.receiveActivateTv).setOnClickListener {
            dismiss()
            activate?.invoke()
        }
        view.findViewById<View>(R.id.receiveNotActivateTv).setOnClickListener {
            dismiss()
            notActivate?.invoke()
        }
        view.findViewById<View>(R.id.receiveCloseIv).setOnClickListener { dismiss() }
    }

    companion object {
        /**
         * A null bean gives no dialog, so callers must handle a null result.
         */
        fun newInstance(bean: ProductReceiveBean?): MultiReceiveDialog? =
            bean?.let { MultiReceiveDialog().apply { this.bean = it } }
    }
}
