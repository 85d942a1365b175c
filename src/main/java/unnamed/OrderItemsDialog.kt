/*
 * Builds a modal dialog that lists the given order items under a title. The two lists are joined
 * into one adapter. The caller sets the cancel and confirm actions through chained setters before
 * showing it, and each button dismisses the dialog and then runs its action.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.OrderItem
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * A question about some of an order's items (title), listing them (the first list, then the
 * second) with cancel and confirm; confirming or cancelling runs its listener and closes.
 */
class OrderItemsDialog(
    activity: Activity,
    title: String,
    items: List<OrderItem>,
    moreItems: List<OrderItem>,
    cancelable: Boolean
) : Dialog(activity, R.style.dialog) {
    /**
     * Both actions default to doing nothing, so a dialog with no listeners set just closes.
     */
    private var onCancel: () -> Unit = {}
    private var onConfirm: () -> Unit = {}

    init {
        setContentView(R.layout.dialog_order_items)
        // When cancelable is true, the back key or a touch outside can close the dialog; that path
        // does not run onCancel, which runs only from the cancel button.
        setCancelable(cancelable)
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<RecyclerView>(R.id.rv_items).apply {
            layoutManager = LayoutManagers.createVerticalListLayoutManager(context)
            // items come first, then moreItems, copied into a new ArrayList.
            adapter = ItemAdapter(ArrayList(items + moreItems))
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            // Dismisses before running the listener, so the listener may open another dialog.
            dismiss()
            onCancel()
        }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            dismiss()
            onConfirm()
        }
    }

    /**
     * Returns the dialog so the setters can be chained.
     */
    fun setOnCancelListener(listener: () -> Unit): OrderItemsDialog {
        onCancel = listener
        return this
    }

    fun setOnConfirmListener(listener: () -> Unit): OrderItemsDialog {
        onConfirm = listener
        return this
    }

    /** One item: cover, name and how many. */
    private class ItemAdapter(data: MutableList<OrderItem>) : BaseAdapter2<OrderItem, BaseViewHolder>(R.layout.multipleitembuy, data) {
        override fun convert(helper: BaseViewHolder, item: OrderItem?) {
            ImageLoader2.loadImage(context, item?.coverImage, helper.getView<ImageView>(R.id.iv_image_buy))
            helper.setText(R.id.tv_name, item?.productName)
            helper.setText(R.id.tv_count, "x${item?.num ?: 0}")
            helper.setText(R.id.tv_price, PriceFormatter.format(item?.sellPrice?.toString()))
            // The free tag is always hidden in this list.
            helper.setGone(R.id.tv_free, true)
        }
    }
}
