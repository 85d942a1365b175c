/*
 * Binds each SalesDetailItem to a row, showing date and count as given and passing both amounts
 * through PriceFormatter.
 */
package unnamed

import com.bravovel.freshstore.R
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** The sales centre's rows: a day, its orders, what they came to and the commission on them. */
class SalesListAdapter(data: ArrayList<SalesDetailItem>) : BaseAdapter2<SalesDetailItem, BaseViewHolder>(R.layout.item_sales_list, data) {
    override fun convert(holder: BaseViewHolder, item: SalesDetailItem) {
        holder.setText(R.id.tv_date, item.date)
            .setText(R.id.tv_count, item.count)
            .setText(R.id.tv_turnover, PriceFormatter.format(item.turnover?.toString()))
            .setText(R.id.tv_income, PriceFormatter.format(item.predictIncome?.toString()))
    }
}
