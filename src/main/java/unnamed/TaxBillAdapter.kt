/*
 * Fills order rows for the invoice screens; the check mark shows only when selectable is set, and
 * its state comes from each item's selected flag, which the host screen toggles.
 */
package unnamed

import android.view.View
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.TaxBillIndexModel
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Orders on the invoice pages: number, time placed and amount paid. When selectable (the invoice
 * page), each row also shows whether it is chosen for the next request.
 */
class TaxBillAdapter(data: ArrayList<TaxBillIndexModel>) :
    BaseAdapter2<TaxBillIndexModel, BaseViewHolder>(R.layout.item_tax_bill_order, data) {

    /**
     * Read on every bind, so a change shows only once the rows are bound again.
     */
    var selectable = false

    override fun convert(helper: BaseViewHolder, item: TaxBillIndexModel) {
        helper.setText(R.id.tv_orderNo, item.orderNo)
            .setText(R.id.tv_orderTime, DateFormatter.formatWithPattern(item.postTime.toString(), "dd-MM-yyyy HH:mm"))
            .setText(R.id.tv_orderAmount, PriceFormatter.format(item.paymentAmount.toString()))
        val check = helper.getView<View>(R.id.iv_orderCheck)
        check.visibility = if (selectable) View.VISIBLE else View.GONE
        check.isSelected = item.selected
    }
}
