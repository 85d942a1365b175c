/*
 * One row for each product with a commission ratio of its own.
 */
package unnamed

import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.CommissionSpecialBean
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** The commission description's products with a ratio of their own: sales, ratio and commission. */
class CommissionSpecialAdapter(data: ArrayList<CommissionSpecialBean>) :
    BaseAdapter2<CommissionSpecialBean, BaseViewHolder>(R.layout.item_commission_special, data) {
    /**
     * Formats turnover and predictIncome from their toString text, and appends "%" to the ratio
     * text. For example, ratio "5" shows "5%".
     */
    override fun convert(holder: BaseViewHolder, item: CommissionSpecialBean) {
        holder.setText(R.id.tv_name, item.productName)
            .setText(R.id.tv_turnover, PriceFormatter.format(item.turnover.toString()))
            .setText(R.id.tv_ratio, item.ratio + "%")
            .setText(R.id.tv_income, PriceFormatter.format(item.predictIncome.toString()))
    }
}
