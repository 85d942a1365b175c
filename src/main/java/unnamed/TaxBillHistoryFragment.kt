/*
 * Shows a paged list of tax bill history records in a RecyclerView, fetched through RequestHelper,
 * which answers through the RequestCallback methods onInvoiceResponse and onInvoiceFailed. Each
 * request carries a tag, "REFRESH" for the first page or "LOADMORE" for later ones, and the
 * callbacks branch on it. The page counter is shared state: loadMore raises it before requesting
 * and both failure paths lower it again. Tapping a row opens an InvoiceRouter fragment built from
 * that row's fields.
 */
package unnamed

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.TaxBillHistoryEntity
import com.bravovel.freshstore.bean.TaxBillHistoryItem
import kotlinx.android.synthetic.main.taxbillhistoryfragment.*
import unnamed.JsonUtils as GsonUtil

/**
 * 开票历史[弃用]
 */
@Deprecated(message = "开票历史 弃用")
class TaxBillHistoryFragment : BaseFragment(), RequestCallback {

    var requester: RequestHelper? = null
    var adapter: TaxBillHistoryAdapter? = null

    var page: Int = 1
    /**
     * A load-more page with exactly this many items keeps loading enabled; 15 items continues, 7
     * ends it.
     */
    var pageSize: Int = 15

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        requester = RequestHelper(this, compositeDisposable)
        requester?.request(page, "REFRESH")

        mRecyclerView?.layoutManager = LinearLayoutManager(_mActivity)

        adapter = TaxBillHistoryAdapter(ArrayList<TaxBillHistoryItem>())
        mRecyclerView?.adapter = adapter
        // Reads the clicked row by position from the adapter data and converts invoiceAmount
        // through Float to String before formatting.
        adapter?.setOnItemClickListener { _, _, position ->
            startFragment(
                    InvoiceRouter.newInstance(
                            adapter?.data?.get(position)?.id,
                            adapter?.data?.get(position)?.userEmail,
                            adapter?.data?.get(position)?.invoiceTitle,
                            adapter?.data?.get(position)?.invoiceTaxNo,
                            PriceFormatter.format(adapter?.data?.get(position)?.invoiceAmount?.toFloat()?.toString()),
                            adapter?.data?.get(position)?.createdTime,
                            adapter?.data?.get(position)?.invoiceType,
                            adapter?.data?.get(position)?.orderCount))
        }

        adapter?.setOnLoadMoreListener({ loadMore() }, mRecyclerView)
    }

    /**
     * Requests the next page.
     */
    fun loadMore() {
        // Raised before the request so the new number is the one sent.
        page += 1
        requester?.request(page, "LOADMORE")
    }

    override fun onInvoiceFailed(currentRequestType: String?, requestType: String?) {
        if (requestType == "REFRESH") {
            adapter?.showEmptyView(_mActivity)
        } else if (requestType == "LOADMORE") {
            // Undoing the increment makes the next load-more ask for the same page again: page 3
            // fails, page returns to 2, the retry requests 3.
            page -= 1
            adapter?.loadMoreFail()
        }
    }

    override fun onInvoiceResponse(content: String?, requestType: String?) {
        val result = GsonUtil.fromJson<TaxBillHistoryEntity>(content, TaxBillHistoryEntity::class.java)
        // Only this returnCode counts as success; any other is handled like onInvoiceFailed.
        if ("200000" == result.returnCode) {
            if (requestType == "REFRESH") {
                if (result.dataInfo.list.isNotEmpty()) {
                    adapter?.setNewData(result.dataInfo.list)
                } else {
                    adapter?.showEmptyView(_mActivity)
                }
            } else {
                // False when dataInfo or its list is null, which ends loading.
                val loadMoreEnable = result.dataInfo?.let { it.list?.let { it.size == pageSize } } ?: false
                if (loadMoreEnable) {
                    adapter?.loadMoreComplete()
                } else {
                    adapter?.loadMoreEnd()
                }
                result.dataInfo?.let { it.list?.let { it -> adapter?.addData(it) } }
            }
        } else {
            if (requestType == "REFRESH") {
                adapter?.showEmptyView(_mActivity)
            } else if (requestType == "LOADMORE") {
                page -= 1
                adapter?.loadMoreFail()
            }
        }
    }

    override fun getLayoutResId() = R.layout.taxbillhistoryfragment
}
