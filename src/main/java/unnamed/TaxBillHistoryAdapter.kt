/*
 * Fills invoice history rows, showing status "1" as issued and any other status as requested;
 * showEmptyView clears the rows and sets an empty-state view.
 */
package unnamed

import android.content.Context
import android.view.View
import android.widget.TextView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.TaxBillHistoryItem
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** The invoices asked for: title, amount, when, and whether issued yet. */
class TaxBillHistoryAdapter(data: ArrayList<TaxBillHistoryItem>) :
    BaseAdapter2<TaxBillHistoryItem, BaseViewHolder>(R.layout.item_tax_bill_history, data) {

    override fun convert(helper: BaseViewHolder, item: TaxBillHistoryItem) {
        helper.setText(R.id.tv_billTitle, item.invoiceTitle)
            .setText(R.id.tv_billAmount, PriceFormatter.format(item.invoiceAmount))
            .setText(R.id.tv_billTime, DateFormatter.formatWithPattern(item.createdTime, "dd-MM-yyyy HH:mm"))
            .setText(R.id.tv_billStatus, if (item.status == "1") R.string.tax_bill_issued else R.string.tax_bill_requested)
    }

    /** No rows: the empty view in their place. */
    fun showEmptyView(context: Context?) {
        // setList(null) leaves the adapter with no rows.
        setList(null)
        // The given context inflates the view, or the adapter's own context when it is null.
        val empty = View.inflate(context ?: this.context, R.layout.emptyview, null)
        // The tip text on the shared emptyview layout is replaced with the history message.
        empty.findViewById<TextView>(R.id.tv_tips_empty).setText(R.string.tax_bill_history_empty)
        setEmptyView(empty)
    }
}
