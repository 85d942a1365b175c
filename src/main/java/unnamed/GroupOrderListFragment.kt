/*
 * Shows a paged list of group orders filtered by order status and buyer id, with pull-to-refresh
 * and load-more. Each presenter request carries a tag: REFRESH, LOADMORE, cancelOrder or
 * finishDelivery. The result returns to onSuccess, where that tag picks how the JSON text is
 * handled. pageNumber is the shared paging state: a refresh resets it to 1, a load-more raises it
 * before asking, and onFailure undoes a failed load-more. setupRefreshLayout ends with
 * autoRefresh, so it starts the first load and also reloads after a successful cancel or delivery
 * action.
 */
package unnamed

import android.app.AlertDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.R.id as ViewIds
import com.bravovel.freshstore.bean.GroupOrderBean
import com.bravovel.freshstore.bean.GroupOrderRecord
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import me.yokeyword.fragmentation.SupportFragment
import unnamed.ToastHelper as ToastUtils2
import unnamed.JsonUtils as JsonParser

class GroupOrderListFragment : BaseFragment(), ResultCallback2 {
    var adapter: GroupOrderAdapter? = null
    var buyerId: Long = 0
    var lastStatus: Int? = -1

    var orderRecords: ArrayList<GroupOrderRecord> = ArrayList()
    /**
     * Read from arguments, falling back to -1; it is passed to every list request.
     */
    var orderStatus: Int? = -1
    /**
     * Pages are 1-based, so the first load-more after a refresh asks for page 2.
     */
    var pageNumber: Int = 1
    /**
     * A LOADMORE page with exactly this many records is taken to mean more may follow.
     */
    val pageSize: Int = 10
    var presenter: OrderPresenter? = null

    public override fun getLayoutId(): Int {
        return R.layout.grouporderlistfragment
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        this.presenter = OrderPresenter(this, this.compositeDisposable)
        // newInstance leaves this key out when position is null, so getInt returns -1.
        this.orderStatus = arguments?.getInt("orderStatus", -1)
        this.buyerId = arguments?.getLong("buyerId",0) ?: 0
        var view2 = requireView().findViewById<RecyclerView>(ViewIds.mRecyclerView)
        var recyclerView = view2
        view2?.layoutManager = LinearLayoutManager(context)
        recyclerView = requireView().findViewById<RecyclerView>(ViewIds.mRecyclerView)
        var recyclerView2 = requireView().findViewById<RecyclerView>(ViewIds.mRecyclerView)
        recyclerView2.addItemDecoration(SpacingItemDecoration(context, 12.0f, 10))
        val groupOrderAdapter = GroupOrderAdapter(this.orderRecords)
        this.adapter = groupOrderAdapter
        recyclerView.setAdapter(groupOrderAdapter)
        // Scrolling to the end calls loadNextPage; the outcome reaches onSuccess or onFailure.
        this.adapter?.setOnLoadMoreListener({ this.loadNextPage() }, requireView().findViewById<RecyclerView>(ViewIds.mRecyclerView))
        this.adapter?.setOnItemChildClickListener({ baseAdapter , view , position ->
            when (view.id) {

                // Asks the presenter for the row's order detail under the finishDelivery tag. An
                // out-of-range position gives a null order number, which is still sent.
                R.id.tv_action1 -> {
                    val tv_action1Presenter = this.presenter
                    if (tv_action1Presenter != null) {
                        var str: String? = null
                        val list1 = this.adapter?.getData()
                        if (list1 != null) {
                            str = list1.getOrNull(position)?.orderNo
                        }
                        tv_action1Presenter.loadOrderDetail(str, "finishDelivery")
                    }
                }

                R.id.tv_action2 -> {
                    // Cancelling needs a Yes in the dialog; No closes it without a request.
                    DialogFactory.create(this.mActivity)
                        .showConfirmDialog(null, this.getString(R.string.sailors_shop_order_cancel_order_confirm), this.getString(R.string.sailors_shop_common_yes), this.getString(R.string.sailors_shop_common_no), { dialog, v -> this.onCancelConfirmed(position, dialog, v) }, { _, _ -> })
                }


                R.id.tv_action3 -> {
                    var str2: String? = null
                    val list2 = this.adapter?.getData()
                    if (list2 != null) {
                        str2 = list2.getOrNull(position)?.buyerPhone
                    }
                    // Uses the row's buyer phone; null when the position is out of range.
                    KeyboardUtils2.callPhone(this.mActivity, str2)
                }
            }
        })
        this.adapter?.setOnItemClickListener({ baseAdapter , view , position ->
            var i = position
            // Detail opens through the parent fragment, so this fragment must be a child of a
            // SupportFragment; the !! and the cast throw otherwise.
            getParentFragment()!!.let { (it as SupportFragment).start(GroupOrderDetailFragment.newInstance(this.adapter?.getData()?.getOrNull(i)?.orderNo, "undefined", false)) }
        })
        // Also triggers the first list load through autoRefresh.
        setupRefreshLayout()
    }

    override fun onFailure(str: String?) {
        // Only a failed load-more rolls back the page. For example, when page 3 fails, pageNumber
        // drops back to 2, so the next scroll asks for page 3 again.
        if (adapter?.loadMoreModule?.isLoading == true) {
            pageNumber--
            adapter?.loadMoreFail()
        }
        showToastIfNotBlank(this, str)
    }

    override fun onSuccess(str:String?, str2: String?) {
        // A null body or a null tag is ignored.
        if (str == null) {
            return
        }
        if (str2 != null) {
            try {
                when (str2) {
                    "LOADMORE"->{
                        var groupOrderBean = JsonParser.DEFAULT.fromJson(str, GroupOrderBean::class.java)
                        if (groupOrderBean == null) {
                            return
                        } else if (!groupOrderBean.records.isNullOrEmpty()) {
                            // With pageSize 10, a page of 10 records calls loadMoreComplete; a
                            // page of 7 calls loadMoreEnd. Either way the records are then
                            // appended.
                            if (groupOrderBean.records?.size == this.pageSize) {
                                this.adapter?.loadMoreComplete()
                            } else {
                                this.adapter?.loadMoreEnd()
                            }
                            this.adapter?.addData(groupOrderBean.records)
                        }else {
                            this.adapter?.loadMoreEnd()
                        }

                    }
                    "REFRESH"->{
                        var groupOrderBean = JsonParser.DEFAULT.fromJson(str, GroupOrderBean::class.java)
                        // An empty result clears the shown data and shows the empty view;
                        // otherwise the records replace the list.
                        if (groupOrderBean.records.isNullOrEmpty()) {
                            var view = View.inflate(mActivity,R.layout.emptyview,null)
                            var ivImage = view.findViewById<ImageView>(R.id.iv_image_empty)
                            ivImage.setBackgroundResource(R.drawable.iv_empty_orderlist)
                            var tvTxt = view.findViewById<TextView>(R.id.tv_tips_empty)
                            tvTxt.setText(getString(R.string.sailors_shop_order_no_data))
                            this.adapter?.setEmptyView(view)
                            adapter?.getData()?.clear()
                            adapter?.notifyDataSetChanged()
                        } else {
                            this.adapter?.setNewData(groupOrderBean.records)
                        }
                    }
                    "cancelOrder"->{
                        // Success is decided by the text containing 200000. Both
                        // outcomes toast the message field, and optString gives "" when it is
                        // absent.
                        if (TextUtils.isEmpty(str) ||
                            !str.contains("200000")) {
                            ToastUtils2.showToast(this.mActivity,org.json.JSONObject(str).optString("message"))
                        } else {
                            ToastUtils2.showToast(this.mActivity,org.json.JSONObject(str).optString("message"))
                            // Reruns the refresh setup, whose autoRefresh reloads page 1 with the
                            // new order state.
                            setupRefreshLayout()
                        }
                    }
                    "finishDelivery"->{
                        // Same rule as cancelOrder: success only when the text contains 200000,
                        // and the message field is toasted in both cases.
                        if (TextUtils.isEmpty(str) ||
                            !str.contains("200000")) {
                            ToastUtils2.showToast(this.mActivity,org.json.JSONObject(str).optString("message"))
                        } else {
                            ToastUtils2.showToast(this.mActivity,org.json.JSONObject(str).optString("message"))
                            setupRefreshLayout()
                        }
                    }
                }
            } catch (e: Exception) {
                // Any parse or JSON error is only printed, so the user sees no message.
                e.printStackTrace()
            }
        }
    }

    /**
     * The page number goes up before the request, so onFailure can roll it back.
     */
    fun loadNextPage() {
        this.pageNumber++
        this.presenter?.loadOrderList(this.orderStatus!!, this.buyerId, this.pageNumber, this.pageSize, "LOADMORE")
    }

    fun refreshOrders() {
        this.pageNumber = 1
        this.presenter?.loadOrderList(this.orderStatus!!, this.buyerId, this.pageNumber, this.pageSize, "REFRESH")
    }

    fun setupRefreshLayout() {
        // Each call sets the header and listener again, then starts a refresh.
        view?.findViewById<SmartRefreshLayout>(ViewIds.swipeLayout)?.setRefreshHeader(MaterialHeader(this.mActivity).setColorSchemeColors(ContextCompat.getColor(this.mActivity, R.color.colorPrimary)))
        view?.findViewById<SmartRefreshLayout>(ViewIds.swipeLayout)?.setOnRefreshListener({ this.onRefresh() })
        view?.findViewById<SmartRefreshLayout>(ViewIds.swipeLayout)?.autoRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun onRefresh() {
        // The spinner closes as soon as the request is sent, not when onSuccess handles the reply.
        this.refreshOrders()
        view
            ?.findViewById<SmartRefreshLayout>(ViewIds.swipeLayout)?.finishRefresh()
    }

    fun onCancelConfirmed(i: Int, dialog: AlertDialog, v: View) {
        // getOrNull turns an out-of-range position into no request.
        val record = this.adapter?.getData()?.getOrNull(i)
        if (record != null) {
            val presenter = this.presenter
            if (presenter != null) {
                // Sent under the cancelOrder tag; onSuccess toasts the reply and refreshes on
                // success.
                presenter.submitOrder(record.id, record.orderNo, record.buyerId, "cancelOrder")
            }
        }
    }

    companion object {
       public fun newInstance(position: Int?, buyerId: Long = 0): GroupOrderListFragment {
            val args = Bundle()
            // The position argument becomes the order status filter.
            position?.let { args.putInt("orderStatus", it) }
            args.putLong("buyerId", buyerId)
            val fragment = GroupOrderListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
