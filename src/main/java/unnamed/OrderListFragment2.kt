/*
 * Shows a paged list of orders with the status "CLOSED", loaded through OrderListPresenter, and
 * handles the action buttons on each row. initView builds the presenter and adapter first, and
 * onLazyInitView then sets up the pull-to-refresh layout, whose autoRefresh fires the first
 * refreshOrders call. Scrolling to the end calls loadMore. Presenter replies come back through
 * onSuccess and onFailure, where a `from` tag chooses between cancel-order, cancel-refund, refresh
 * and load-more handling. The page counter is shared by refreshOrders, loadMore and onFailure, so
 * these must keep it in step with what the adapter holds.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.OrderInfo
import com.bravovel.freshstore.bean.OrderListBean
import com.bravovel.freshstore.main.shopcart.ShopCartFragment
import com.bravovel.freshstore.ui.other.KefuActivity
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sensorsdata.analytics.android.sdk.SensorsDataIgnoreTrackAppViewScreen
import me.yokeyword.fragmentation.SupportFragment
import org.json.JSONObject
import unnamed.ToastHelper as ToastUtils2
import unnamed.JsonUtils as JsonParser
import unnamed.QueryCallback as IViewCallback

/**
 * Acts as the presenter's callback target, so every query and action result for this list arrives
 * here.
 */
@SensorsDataIgnoreTrackAppViewScreen
class OrderListFragment2 : BaseFragment(), IViewCallback {

    /**
     * Stays null until initView runs, so the safe calls on it do nothing before then.
     */
    var adapter: OrderListAdapter2? = null
    var presenter:  OrderListPresenter?=null
    /**
     * 1-based index of the most recently requested page. refreshOrders resets it, loadMore
     * increments it and a failed load-more decrements it.
     */
    var page = 1

    /**
     * Sent as the page size with every query and also compared with the returned list size to
     * detect the last page.
     */
    val pageSize = 15

    /**
     * Fixed status filter sent with every query.
     */
    val orderStatus = "CLOSED"

    /**
     * Initial backing list given to the adapter when it is created.
     */
    var orders = arrayListOf<OrderInfo>()

    /**
     * Last chosen payment channel. It defaults to Alipay until PayTypeListener overwrites it.
     */
    var payType = "ALIPAY_APP"

    // Stores the chosen pay type and starts the payment of the order at the given position
    class PayTypeListener(private val fragment: OrderListFragment2, private val dialog: ConfirmDialog, private val position: Int) : OnItemSelectListener {
        /**
         * Maps index 0 to "ALIPAY_APP" and any other index, such as 1, to "WX_APP". It then reads
         * the order number, id and amount of the row at the stored position as the adapter holds
         * it at the moment of selection.
         */
        override fun onPayTypeSelected(payTypeIndex: Int) {
            fragment.payType = when (payTypeIndex) {
                0 -> "ALIPAY_APP"
                else -> "WX_APP"
            }
            // If the presenter is null, no payment request is sent, but the dialog is still
            // dismissed below.
            fragment.presenter?.apply {
                payOrder(
                    fragment.adapter?.data?.get(position)?.orderNo, fragment.adapter?.data?.get(position)?.id,
                    fragment.adapter?.data?.get(position)?.paymentAmount.toString(),
                    fragment.payType, fragment._mActivity
                )
            }
            dialog.dismiss()
        }
    }

    /**
     * Only a failed load-more rolls the page back. For example, a failure while loading page 3
     * sets page to 2, so the next loadMore asks for page 3 again. A failed refresh leaves the list
     * untouched.
     */
    override fun onFailure(msg: String?) {
        if (adapter?.loadMoreModule?.isLoading == true) {
            page--
            adapter?.loadMoreFail()
        }
    }

    override fun onSuccess(data: String?, from: String?) {
        // A null body is ignored whatever the tag.
        if (data == null) {
            return
        }
        if ("cancelOrder" == from) {
            // Success is detected when "200000" appears anywhere in the raw text. The server
            // message is shown in both cases, and only success navigates back.
            if (!TextUtils.isEmpty(data) && data.contains("200000")) {
                ToastUtils2.show(_mActivity, JSONObject(data).optString("message"))
                _mActivity.onBackPressed()
            } else {
                ToastUtils2.show(_mActivity, JSONObject(data).optString("message"))
            }
        } else if ("orderRefundcance" == from) {
            // Here success depends on the returnCode field matching exactly. The list is then
            // reloaded from page 1 so the row shows its new state.
            if (JSONObject(data).optString("returnCode") == "200000") {
                ToastUtils2.show(_mActivity, "取消退款成功")
                refreshOrders()
            } else {
                ToastUtils2.show(_mActivity, JSONObject(data).optString("message"))
            }
        } else {

            // Any other tag is treated as an order-list page. dataInfo is null if parsing yields
            // nothing, and that case is handled like an empty list below.
            val dataInfo = JsonParser.DEFAULT.fromJson(data, OrderListBean::class.java)?.dataInfo

            if ("REFRESH" == from) {
                // A null or empty first page shows the empty view and clears the old rows. Without
                // this, stale orders would stay visible after a refresh.
                if (dataInfo?.list.isNullOrEmpty()) {
                    val emptyView = View.inflate(_mActivity, R.layout.emptyview, null)
                    emptyView.findViewById<ImageView>(R.id.iv_image_empty).setBackgroundResource(R.drawable.iv_empty_orderlist)
                    emptyView.findViewById<TextView>(R.id.tv_tips_empty).text = getString(R.string.sailors_shop_order_no_data)
                    adapter?.setEmptyView(emptyView)
                    adapter?.data?.clear()
                    adapter?.notifyDataSetChanged()
                } else {
                    // A non-empty first page replaces all rows instead of appending to them.
                    adapter?.setList(dataInfo?.list)
                }
            } else {
                // A page counts as full only when it holds exactly pageSize (15) items. A short
                // page, such as 9 items, or a missing list means there are no further pages. The
                // adapter gets loadMoreComplete only on a full page and loadMoreEnd otherwise.
                val hasMore = dataInfo?.list?.let {
                    return@let it.size == pageSize
                } ?: run {
                    return@run false
                }
                if (hasMore) {
                    adapter?.loadMoreComplete()
                } else {
                    adapter?.loadMoreEnd()
                }
                // Rows are appended after the load-more state is set. A null list appends nothing.
                dataInfo?.list?.let { adapter?.addData(it) }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.list_fragment
    }

    /**
     * The presenter is created before any listener is attached, so it exists by the time a click
     * or load-more fires. The recycler view is looked up through this.view rather than the
     * parameter.
     */
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        presenter =  OrderListPresenter(this, compositeDisposable)

        val recyclerView = this.view?.findViewById<RecyclerView>(R.id.mRecyclerView)
        recyclerView?.let {
            it.layoutManager = LinearLayoutManager(context)
        }

        adapter = OrderListAdapter2(orders)
        // Throws if the layout has no mRecyclerView, because the adapter must be attached before
        // the listeners below.
        recyclerView!!.adapter = adapter

        // Binds load-more to this recycler view. Reaching the end calls loadMore, which requests
        // the next page.
        adapter?.setOnLoadMoreListener({
            loadMore()
        }, recyclerView)


        // Child clicks are routed by the button's id and then by its visible text. Each matched
        // label returns at once, so at most one action runs per click.
        adapter?.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tv_action1 -> {

                    if (view is TextView) {
                        if (view.text.toString() == "评论") {
                            (parentFragment as SupportFragment).start(CommentRouter.newInstance(adapter?.data?.get(position)?.id,
                                adapter?.data?.get(position)?.orderNo,  adapter?.data?.get(position)?.receiveTime))
                            return@setOnItemChildClickListener
                        }

                        if (view.text.toString() == getString(R.string.sailors_shop_order_one_more_order)) {
                            (parentFragment as SupportFragment).start(ShopCartFragment.newInstance(adapter?.data?.get(position)?.id))
                            return@setOnItemChildClickListener
                        }

                        if (view.text.toString() == "申请售后") {
                            (parentFragment as SupportFragment).start(CustomerServiceFragment.newInstance(adapter?.data?.get(position)?.id))
                            return@setOnItemChildClickListener
                        }

                        if (view.text.toString() == getString(R.string.sailors_shop_order_cancel_order)) {

                            DialogFactory.create(_mActivity)
                                .confirm(
                                    null, _mActivity.getString(R.string.sailors_shop_order_cancel_order_confirm),
                                    _mActivity.getString(R.string.sailors_shop_common_yes),
                                    _mActivity.getString(R.string.sailors_shop_common_no)
                                    , { _, _ ->

                                    }
                                    ,
                                    { _, _ ->

                                    })

                            return@setOnItemChildClickListener
                        }

                        // Opens a two-choice payment dialog. The listener carries the row position
                        // so the chosen channel is applied to this order.
                        if (view.text.toString() == "去支付") {
                            val dialog = ConfirmDialog(_mActivity, "支付宝", "微信")
                            dialog.show()
                            ConfirmDialog.DialogHelper.setListener(dialog, PayTypeListener(this, dialog, position))
                            return@setOnItemChildClickListener
                        }

                        if (view.text.toString() == "取消退款") {
                            // Only the confirm callback acts: it sends a refund cancellation for
                            // the row's order id. The second callback does nothing.
                            DialogFactory.create(_mActivity)
                                .confirm(
                                    null, "确定取消该退款吗？",
                                    "确定",
                                    "取消"
                                    , { _, _ ->
                                        val orderId = adapter?.data?.get(position)?.id
                                        presenter?.cancelRefund(orderId)

                                    }
                                    , { _, _ ->

                                    })

                            return@setOnItemChildClickListener
                        }

                        if (view.text.toString() == "联系客服") {
                        }
                    }
                }

                // The second button supports review, after-sales, cancel order, customer service
                // and calling the buyer.
                R.id.tv_action2 -> {

                    if (view is TextView) {
                        if (view.text.toString() == "评论") {
                            (parentFragment as SupportFragment).start(CommentRouter.newInstance(adapter?.data?.get(position)?.id,
                                adapter?.data?.get(position)?.orderNo,  adapter?.data?.get(position)?.receiveTime))
                            return@setOnItemChildClickListener
                        }

                        if (view.text.toString() == "申请售后") {
                            (parentFragment as SupportFragment).start(CustomerServiceFragment.newInstance(adapter?.data?.get(position)?.id))
                            return@setOnItemChildClickListener
                        }

                        if (view.text.toString() == getString(R.string.sailors_shop_order_cancel_order)) {

                            DialogFactory.create(_mActivity)
                                .confirm(
                                    null, _mActivity.getString(R.string.sailors_shop_order_cancel_order_confirm),
                                    _mActivity.getString(R.string.sailors_shop_common_yes),
                                    _mActivity.getString(R.string.sailors_shop_common_no)
                                    , { _, _ ->
                                        val orderId = adapter?.data?.get(position)?.id
                                        val orderNo = adapter?.data?.get(position)?.orderNo
                                        // The last argument is the same "cancelOrder" tag that
                                        // onSuccess checks, where a success shows the message and
                                        // goes back.
                                        presenter?.cancelOrder(orderId, "", orderNo, "cancelOrder")

                                    }
                                    , { _, _ ->

                                    })

                            return@setOnItemChildClickListener
                        }

                        if (view.text.toString() == "联系客服") {
                            startActivity(Intent(_mActivity, KefuActivity::class.java))

                            return@setOnItemChildClickListener
                        }


                        if (view.text.toString() == getString(R.string.sailors_shop_foreman_to_contact_with_leader)) {
                            // Dials the buyerPhone stored on the tapped row.
                            KeyboardUtils2.callPhone(
                                activity, adapter?.data?.get(position)?.buyerPhone
                            )
                            return@setOnItemChildClickListener
                        }
                    }

                }
            }
        }

        // Tapping a row opens its detail by order id. The cast throws if the parent is not a
        // SupportFragment.
        adapter?.setOnItemClickListener { _, _, position ->
            (parentFragment as SupportFragment).start(OrderDetailFragment.newInstance(adapter?.data?.get(position)?.id))
        }
    }

    /**
     * Resets to page 1 and tags the request "REFRESH", so onSuccess replaces the rows instead of
     * appending.
     */
    fun refreshOrders() {
        page = 1
        presenter?.queryOrders(orderStatus, page, pageSize, "REFRESH")
    }

    fun loadMore() {
        // The page is incremented before the request, and onFailure undoes this if the load-more
        // fails.
        page++
        presenter?.queryOrders(orderStatus, page, pageSize, "LOADMORE")
    }

    /**
     * The refresh layout is set up here rather than in initView, so the first query runs on lazy
     * init.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        initRefreshLayout()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun initRefreshLayout() {
        // Throws if the view is not yet created, so this must run after the view exists.
        val swipeLayout = view!!.findViewById<SmartRefreshLayout>(R.id.swipeLayout)
        swipeLayout.setRefreshHeader(
            MaterialHeader(_mActivity)
                .setColorSchemeColors(ContextCompat.getColor(_mActivity, R.color.colorPrimary)))
        swipeLayout.setOnRefreshListener { refreshLayout -> //加载最新数据
            refreshOrders()
            // The refresh indicator is closed straight away rather than when the response arrives.
            refreshLayout.finishRefresh()
        }

        // Triggers the refresh listener once, which loads the first page.
        swipeLayout.autoRefresh()
    }

    companion object {

        /**
         * Creates the fragment with an empty arguments bundle, because it reads no arguments.
         */
        fun newInstance(): OrderListFragment2 {
            val b = Bundle()
            val f = OrderListFragment2()
            f.arguments = b
            return f
        }
    }
}
