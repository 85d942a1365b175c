/*
 * Shows a copy of the given lines, made with toMutableList, so later changes to the caller's list
 * do not reach the adapter. Taps on the checkbox come back as child clicks for the host to handle.
 */
package unnamed

import android.widget.ImageView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.OrderItemValue
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * An order's lines: picture, name, price paid and how many, with a tick (the line chosen for an
 * after-sale, OrderItemValue.select) that a line already in one (isRefund) can't take.
 */
class OrderItemAdapter(data: List<OrderItemValue>) :
    BaseAdapter2<OrderItemValue, BaseViewHolder>(R.layout.customerserviceadapter, data.toMutableList()) {

    init {
        addChildClickViewIds(R.id.checkbox)
    }

    override fun convert(helper: BaseViewHolder, item: OrderItemValue?) {
        helper.setText(R.id.tv_name, item?.productName)
            .setText(R.id.tv_price, PriceFormatter.format((item?.productAmount ?: 0L).toString()))
            .setText(R.id.tv_count, "x${item?.productNum ?: 0}")
            .setGone(R.id.tv_isGif, item?.gift != "Y")
            .setChecked(R.id.checkbox, item?.select == true)
        // The tick is disabled only when isRefund is true; a null isRefund leaves it enabled.
        helper.getView<android.view.View>(R.id.checkbox).isEnabled = item?.isRefund != true
        ImageLoader2.load(context, item?.picPath, helper.getView<ImageView>(R.id.iv_image))
    }
}
