/*
 * Deprecated fragment that shows the tax bill list for one invoice id. initView reads invoiceId
 * from the arguments made by newInstance and asks RequestHelper for the data, tagged REFRESH. It
 * then attaches an initially empty TaxBillAdapter to the recycler view. The reply arrives in
 * onInvoiceResponse, which fills the adapter. Views are looked up through a per-id cache emptied
 * in onDestroyView.
 */
package unnamed

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.TaxBillIndexModel
import com.bravovel.freshstore.bean.TaxBillListEntity
import unnamed.JsonUtils as GsonUtil

/**
 * 订单列表 弃用
 */
@Deprecated(message = "订单列表 弃用")
class TaxBillListFragment : BaseFragment(), RequestCallback {
    var presenter: RequestHelper? = null
    var adapter: TaxBillAdapter? = null
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    companion object {
        fun newInstance(invoiceId: String?): TaxBillListFragment {
            val args = Bundle()
            args.putString("invoiceId", invoiceId)
            return TaxBillListFragment().apply {
                arguments = args
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.gragment_taxbilllistitem
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        val invoiceId = arguments?.getString("invoiceId")

        presenter = RequestHelper(this, compositeDisposable)
        presenter!!.request(invoiceId, "REFRESH")

        val data: ArrayList<TaxBillIndexModel> = ArrayList<TaxBillIndexModel>()
        adapter = TaxBillAdapter(data)

        (findCachedViewById(R.id.mRecyclerView) as RecyclerView?)
            ?.setLayoutManager(LinearLayoutManager(_mActivity))

        (findCachedViewById(R.id.mRecyclerView) as RecyclerView?)
            ?.setAdapter(adapter)
    }


    /**
     * Only returnCode 200000 with a non-empty dataInfo replaces the adapter data; an empty list
     * leaves the rows already shown.
     */
    override fun onInvoiceResponse(result: String?, actionType: String?) {
        val model: TaxBillListEntity =
            GsonUtil.fromJson<TaxBillListEntity>(result, TaxBillListEntity::class.java)
        if (("200000" == model.returnCode)) {
            if (!model.dataInfo.isEmpty()) {
                adapter?.setNewData(model.dataInfo)
            }
        }
    }

    override fun onInvoiceFailed(errorMsg: String?, actionType: String?) {
    }

    fun clearFindViewByIdCache() {
        viewCache.clear()
    }

    // Looks the view up in the fragment's root once and caches it; null while there is no root view.
    fun findCachedViewById(id: Int): View? {
        viewCache[id]?.let { return it }
        // Lookups that find nothing are not cached, so they are retried on a later call.
        val found = view?.findViewById<View>(id) ?: return null
        viewCache[id] = found
        return found
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after super so a re-created view is looked up afresh.
        clearFindViewByIdCache()
    }
}
