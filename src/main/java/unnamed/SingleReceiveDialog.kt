/*
 * Shows the products of one ProductReceiveBean as text in a centred dialog, with a button that
 * closes it and runs the callback from setCallback. newInstance gives null for a null bean, so a
 * dialog never exists without data, and the not-activate option is always hidden.
 */
package unnamed

import android.view.View
import android.widget.TextView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.ProductReceiveBean

/** Offers the one cut-price product the user may receive now; its button takes it to checkout. */
class SingleReceiveDialog : BaseDialogFragment2() {
    private var bean: ProductReceiveBean? = null
    private var onReceive: (() -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.dialog_receive_product

    fun setCallback(onReceive: () -> Unit) {
        this.onReceive = onReceive
    }

    override fun initView(view: View) {
        setCenterPosition()
        // A null bean or product list gives empty text; a productNum of 0 is shown as x1.
        view.findViewById<TextView>(R.id.receiveProductsTv).text = describeReceiveProducts(bean)
        view.findViewById<TextView>(R.id.receiveActivateTv).setOnClickListener {
            // Dismissal comes first and the callback follows; with no callback set, the button
            // only closes the dialog.
            dismiss()
            onReceive?.invoke()
        }
        view.findViewById<View>(R.id.receiveNotActivateTv).visibility = View.GONE
        view.findViewById<View>(R.id.receiveCloseIv).setOnClickListener { dismiss() }
    }

    companion object {
        fun newInstance(bean: ProductReceiveBean?): SingleReceiveDialog? =
            bean?.let { SingleReceiveDialog().apply { this.bean = it } }
    }
}

/** One line per offered product: its name, how many, its price and the original one. */
internal fun describeReceiveProducts(bean: ProductReceiveBean?): String =
    bean?.cutPriceReceivePopProductVos.orEmpty().joinToString("\n") { vo ->
        val num = if (vo.productNum == 0) 1 else vo.productNum
        "${vo.productName ?: ""} x$num  ${PriceFormatter.format(vo.sellerPrice.toString())} (${PriceFormatter.format(vo.orginPrice.toString())})"
    }
