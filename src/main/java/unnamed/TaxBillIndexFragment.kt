/*
 * Runs the invoice order picker: RequestHelper loads orders into the list the adapter shows with
 * check marks, taps flip each order's selected flag, and tv_total keeps the chosen total. next
 * hands the chosen order numbers and total to TaxBillInputFragment, and a TaxBillEvent from RxBus
 * decides whether to come back here and reload.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.TaxBillIndexModel
import com.bravovel.freshstore.bean.TaxBillListEntity

/**
 * The invoice page that TaxBillIndexActivity loads: the paid orders that no invoice covers yet,
 * to choose from; the chosen ones and their total go on to the request page (TaxBillInputFragment),
 * and the history lists the invoices asked for. Once a request is answered (TaxBillEvent) a taken
 * one closes the request page and the list reloads.
 */
class TaxBillIndexFragment : BaseFragment(), RequestCallback {

    /**
     * Clicks, the total and next read this list by row position, so it must hold the rows the
     * adapter shows.
     */
    private val orders = ArrayList<TaxBillIndexModel>()
    private val adapter = TaxBillAdapter(orders).apply { selectable = true }
    private var requester: RequestHelper? = null

    override fun getLayoutId() = R.layout.fragment_tax_bill_index

    override fun initView(view: View, savedInstanceState: Bundle?) {
        requester = RequestHelper(this, compositeDisposable)
        val list = view.findViewById<RecyclerView>(R.id.mRecyclerView)
        list.layoutManager = LinearLayoutManager(_mActivity)
        list.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            val order = orders.getOrNull(position) ?: return@setOnItemClickListener
            order.selected = !order.selected
            adapter.notifyItemChanged(position)
            showTotal()
        }
        view.findViewById<View>(R.id.ib_back).setOnClickListener { _mActivity.onBackPressed() }
        view.findViewById<View>(R.id.tv_history).setOnClickListener { start(TaxBillHistoryFragment()) }
        view.findViewById<View>(R.id.tv_next).setOnClickListener { next() }
        compositeDisposable.add(RxBus.instance.ofType(TaxBillEvent::class.java).subscribe { onRequestAnswered(it) })
        showTotal()
        requester?.requestOrders("REFRESH")
    }

    /**
     * Sums paymentAmount over the chosen orders as a Long: choosing orders of 12000 and 5500 gives
     * 17500.
     */
    private fun selectedTotal(): Long = orders.filter { it.selected }.sumOf { it.paymentAmount }

    private fun showTotal() {
        view?.findViewById<TextView>(R.id.tv_total)?.text = PriceFormatter.format(selectedTotal().toString())
    }

    /** The chosen orders and their total on to the request page; none chosen: a hint. */
    private fun next() {
        val chosen = orders.filter { it.selected }.mapNotNull { it.orderNo }
        if (chosen.isEmpty()) {
            ToastHelper.show(context, getString(R.string.tax_bill_choose_order))
            return
        }
        val total = selectedTotal()
        // The total goes as both Float and Long, since TaxBillInputFragment.newInstance takes
        // both, and the order numbers go as an ArrayList copy.
        start(TaxBillInputFragment.newInstance(ArrayList(chosen), total.toFloat(), total))
    }

    private fun onRequestAnswered(event: TaxBillEvent) {
        if (event.success) {
            ToastHelper.show(context, getString(R.string.tax_bill_request_sent))
            // popTo with false keeps this fragment and closes the pages above it, the request page
            // among them, before the orders are fetched again.
            popTo(TaxBillIndexFragment::class.java, false)
            requester?.requestOrders("REFRESH")
        } else {
            ToastHelper.show(context, getString(R.string.tax_bill_request_failed))
        }
    }

    override fun onInvoiceResponse(invoiceResult: String?, content: String?) {
        val model = JsonUtils.fromJson(invoiceResult ?: return, TaxBillListEntity::class.java)
        // Any other code shows the server's message and keeps the current rows.
        if ("200000" != model.returnCode) {
            showToastIfNotBlank(model.message)
            return
        }
        adapter.setList(model.dataInfo)
        if (model.dataInfo.isEmpty()) {
            val empty = View.inflate(_mActivity, R.layout.emptyview, null)
            empty.findViewById<TextView>(R.id.tv_tips_empty).setText(R.string.tax_bill_no_order)
            adapter.setEmptyView(empty)
        }
        // The total is redrawn after the rows change so it matches the selected flags of the new
        // data.
        showTotal()
    }

    override fun onInvoiceFailed(invoiceResult: String?, content: String?) {
        // A failed load shows only the error text and leaves the rows as they were.
        showToastIfNotBlank(invoiceResult)
    }
}
