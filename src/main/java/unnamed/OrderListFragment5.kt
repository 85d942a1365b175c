/*
 * Shows a paged list of orders with the fixed status COMPLETE, fetched through the presenter and
 * shown by the adapter. Pull-to-refresh, first fired by autoRefresh, loads page 1 with tag
 * "REFRESH". The adapter's load-more hook raises page and asks with tag "LOADMORE". Every reply,
 * including the cancel-order reply, comes back to onSuccess, which branches on the tag. The page
 * field is shared: loadNextPage increments it, reloadFirstPage resets it to 1, and onFailure steps
 * it back. Row taps open the order detail, and per-row buttons, matched by their displayed text,
 * start comment, reorder, after-sales, payment, cancel or leader-contact flows.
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
import com.bravovel.freshstore.bean.OrderColonelData
import com.bravovel.freshstore.bean.OrderInfo
import com.bravovel.freshstore.bean.OrderListBean
import com.bravovel.freshstore.main.shopcart.ShopCartFragment
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sensorsdata.analytics.android.sdk.SensorsDataIgnoreTrackAppViewScreen

import me.yokeyword.fragmentation.SupportFragment

import org.json.JSONObject
import unnamed.ToastHelper as ToastUtils2
import com.chad.library.adapter.base.BaseQuickAdapter
import unnamed.JsonUtils as JsonParser
import com.scwang.smart.refresh.layout.api.RefreshLayout

@SensorsDataIgnoreTrackAppViewScreen
class OrderListFragment5 : BaseFragment(), QueryCallback {
    /**
     * Created in initView and stays null before it runs; every row lookup in this class reads
     * adapter.data rather than orders.
     */
    var adapter: OrderListAdapter? = null
    var presenter: OrderListPresenter? = null
    /**
     * One-based number of the last page requested.
     */
    var page = 1
    /**
     * A reply with exactly this many rows is taken to mean another page may follow.
     */
    val pageSize = 15
    val status = "COMPLETE"
    /**
     * Only serves as the first backing list handed to the adapter.
     */
    var orders = ArrayList<OrderInfo>()
    /**
     * Overwritten by the payment dialog choice just before payOrder is called.
     */
    var payType = "ALIPAY_APP"

    override fun getLayoutId(): Int = R.layout.list_fragment

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Passes this fragment as the callback, so query replies arrive in onSuccess and
        // onFailure, and shares compositeDisposable.
        presenter = OrderListPresenter(this, compositeDisposable)
        this.view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.let {
            it.layoutManager = LinearLayoutManager(context)
        }
        adapter = OrderListAdapter(orders)
        // Needs the root view to exist and hold mRecyclerView; otherwise the !! throws
        // NullPointerException.
        this.view?.findViewById<RecyclerView>(R.id.mRecyclerView)!!.adapter = adapter
        // 自动加载下一页
        adapter?.setOnLoadMoreListener({ loadNextPage() },
            this.view?.findViewById<RecyclerView>(R.id.mRecyclerView))
        // Button taps inside a row are routed by view id and text, while a tap on the row itself
        // opens the detail page.
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            onOrderButtonClick(adapter, view, position)
        }
        adapter?.setOnItemClickListener { adapter, view, position ->
            onItemClick(adapter, view, position)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // The refresh layout's autoRefresh starts the first load.
        initRefreshLayout()
    }

    override fun onSuccess(body: String?, tag: String?) {
        // A null reply is ignored, even for a pending load-more.
        body ?: return
        // Cancel replies are handled before order parsing. A body containing 200000 shows the
        // message and navigates back; any other body only shows the message.
        if (tag == "cancelOrder") {
            if (!TextUtils.isEmpty(body) && body.contains("200000")) {
                ToastUtils2.show(_mActivity, JSONObject(body).optString("message"))
                _mActivity.onBackPressed()
            } else {
                ToastUtils2.show(_mActivity, JSONObject(body).optString("message"))
            }
            return
        }
        // Any tag other than cancelOrder and REFRESH, in practice LOADMORE, falls to the append
        // branch below.
        val orderBean = JsonParser.DEFAULT.fromJson(body, OrderListBean::class.java)
        if (tag == "REFRESH") {
            // An empty first page installs an empty view with its own icon and text, then clears
            // the rows.
            if (orderBean?.dataInfo?.list.isNullOrEmpty()) {
                val emptyView = View.inflate(_mActivity, R.layout.emptyview, null)
                emptyView.findViewById<ImageView>(R.id.iv_image_empty)
                    .setBackgroundResource(R.drawable.iv_empty_orderlist)
                emptyView.findViewById<TextView>(R.id.tv_tips_empty).text =
                    getString(R.string.sailors_shop_order_no_data)
                adapter?.setEmptyView(emptyView)
                adapter?.data?.clear()
                adapter?.notifyDataSetChanged()
            } else {
                adapter?.setNewData(orderBean?.dataInfo?.list)
            }
        } else {
            // With pageSize 15, a reply of 15 rows keeps load-more active, while 7 rows, 0 rows or
            // a null list ends it. A full last page therefore costs one extra request that returns
            // fewer rows.
            val isHasMore = orderBean?.dataInfo?.list?.size == pageSize
            if (isHasMore) {
                adapter?.loadMoreComplete()
            } else {
                adapter?.loadMoreEnd()
            }
            // Rows are appended after the load-more state is set; a null list appends nothing.
            orderBean?.dataInfo?.list?.let { adapter?.addData(it) }
        }
    }

    /**
     * A failed load-more goes back a page, so the next one asks for it again.
     */
    override fun onFailure(message: String?) {
        // Only an active load-more is rolled back; a failed refresh changes nothing here.
        if (adapter?.loadMoreModule?.isLoading == true) {
            page--
            adapter?.loadMoreFail()
        }
    }

    /**
     * 初始化刷新控件
     */
    fun initRefreshLayout() {
        // Each step looks swipeLayout up again and needs it in the layout, or the !! throws.
        view?.findViewById<SmartRefreshLayout>(R.id.swipeLayout)!!
            .setRefreshHeader(MaterialHeader(_mActivity)
                .setColorSchemeColors(ContextCompat.getColor(_mActivity, R.color.colorPrimary)))
        view?.findViewById<SmartRefreshLayout>(R.id.swipeLayout)!!
            .setOnRefreshListener { refreshlayout -> onRefresh(refreshlayout) }
        // Fires onRefresh, which issues the first page request.
        view?.findViewById<SmartRefreshLayout>(R.id.swipeLayout)!!.autoRefresh()
    }

    /**
     * Requires the parent fragment to be a SupportFragment, or the cast throws ClassCastException;
     * the tapped row's id may be null.
     */
    private fun onItemClick(baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        (parentFragment as SupportFragment).start(
            OrderDetailFragment.newInstance(adapter?.data?.get(position)?.id))
    }

    /**
     * 加载下一页
     */
    fun loadNextPage() {
        // Increments before the call, so after page 1 the request asks for page 2.
        presenter?.queryOrders(status, ++page, pageSize, "LOADMORE")
    }

    /**
     * 加载第一页
     */
    fun reloadFirstPage() {
        // Resetting here makes the next load-more ask for page 2 again.
        page = 1
        presenter?.queryOrders(status, 1, pageSize, "REFRESH")
    }

    // 加载最新的订单列表数据
    private fun onRefresh(refreshlayout: RefreshLayout) {
        // The indicator is stopped right after the request is issued, not when the reply arrives.
        reloadFirstPage()
        // 结束刷新
        refreshlayout.finishRefresh()
    }

    private fun onOrderButtonClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The same button id can mean different actions per row, so the action is picked from the
        // button's current text, compared with literal strings or string resources.
        when (view.id) {
            // The first button recognises six texts; text that matches none does nothing.
            R.id.tv_action1 ->
                if (view is TextView) {
                    val text = view.text.toString()
                    if (text == "评论") {
                        (parentFragment as SupportFragment).start(
                            CommentRouter.newInstance(
                                this@OrderListFragment5.adapter?.data?.get(position)?.id,
                                this@OrderListFragment5.adapter?.data?.get(position)?.orderNo,
                                this@OrderListFragment5.adapter?.data?.get(position)?.successTime))
                    } else if (text == getString(R.string.sailors_shop_order_one_more_order)) {
                        (parentFragment as SupportFragment).start(
                            ShopCartFragment.createWithOrderId(
                                this@OrderListFragment5.adapter?.data?.get(position)?.id))
                    } else if (text == "申请售后") {
                        (parentFragment as SupportFragment).start(
                            CustomerServiceFragment.create(
                                this@OrderListFragment5.adapter?.data?.get(position)?.id))
                    } else if (text == getString(R.string.sailors_shop_order_cancel_order)) {
                        // Choosing yes sends the cancel request tagged cancelOrder, whose reply is
                        // handled in the first branch of onSuccess.
                        DialogFactory.create(_mActivity)
                            .showConfirm(
                                null,
                                _mActivity.getString(R.string.sailors_shop_order_cancel_order_confirm),
                                _mActivity.getString(R.string.sailors_shop_common_yes),
                                _mActivity.getString(R.string.sailors_shop_common_no),
                                { dialog, dialogView -> onCancelOrderYes(position, dialog, dialogView) },
                                { dialog, dialogView -> onCancelOrderNo(dialog, dialogView) })
                    } else if (text == "去支付") {
                        // The first option maps to index 0 in the selection callback below.
                        val confirmDialog = ConfirmDialog(_mActivity, "支付宝", "微信")
                        confirmDialog.show()
                        ConfirmDialog.DialogHelper.setListener(confirmDialog,
                            object : OnItemSelectListener {
                                override fun onPayTypeSelected(payType: Int) {
                                    // Index 0 gives ALIPAY_APP and any other index gives WX_APP.
                                    this@OrderListFragment5.payType =
                                        if (payType == 0) "ALIPAY_APP" else "WX_APP"
                                    // The amount is sent through a string template, so a null row
                                    // or amount becomes the text "null".
                                    presenter?.payOrder(
                                        this@OrderListFragment5.adapter?.data?.get(position)?.orderNo,
                                        this@OrderListFragment5.adapter?.data?.get(position)?.id,
                                        "${this@OrderListFragment5.adapter?.data?.get(position)?.paymentAmount}",
                                        this@OrderListFragment5.payType,
                                        _mActivity)
                                    // The dialog closes after the payment call is issued, not
                                    // after it completes.
                                    confirmDialog.dismiss()
                                }
                            })
                    } else if (text == getString(R.string.sailors_shop_foreman_to_contact_with_leader)) {
                        // The pick point id is cached only when present, but the phone query below
                        // is sent even when it is null.
                        val pickPointId = this@OrderListFragment5.adapter?.data?.get(position)?.pickPointId
                        pickPointId?.let {
                            PickPointCache.save(it)
                        }
                        // The subscription is added to compositeDisposable, which the presenter
                        // also receives.
                        ApiClient.getInstance()
                            .create(ApiService::class.java)
                            .queryForemanPhone(pickPointId)
                            .subscribeStringResult({
                                if (it != null) {
                                    try {
                                        // Parse errors are caught and printed only, so the user
                                        // sees nothing.
                                        JsonParser.DEFAULT.fromJson(it, OrderColonelData::class.java)?.let { orderColonelData ->
                                            val activity = activity
                                            val phoneNum = orderColonelData.dataInfo.foremanPhoneNum
                                            // activity is null when the fragment is detached, and
                                            // that null is passed on as it is.
                                            KeyboardUtils2.showPhoneDialog(activity, phoneNum)
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }, {
                                // Request errors are shown as a toast with their string form.
                                ToastUtils2.show(_mActivity, "$it")
                            }, compositeDisposable)
                    }
                }
            // The second button recognises four texts, and its cancel path goes through its own
            // pair of handlers.
            R.id.tv_action2 ->
                if (view is TextView) {
                    val text = view.text.toString()
                    if (text == "评论") {
                        (parentFragment as SupportFragment).start(
                            CommentRouter.newInstance(
                                this@OrderListFragment5.adapter?.data?.get(position)?.id,
                                this@OrderListFragment5.adapter?.data?.get(position)?.orderNo,
                                this@OrderListFragment5.adapter?.data?.get(position)?.successTime))
                    } else if (text == getString(R.string.sailors_shop_order_one_more_order)) {
                        (parentFragment as SupportFragment).start(
                            ShopCartFragment.createWithOrderId(
                                this@OrderListFragment5.adapter?.data?.get(position)?.id))
                    } else if (text == "申请售后") {
                        (parentFragment as SupportFragment).start(
                            CustomerServiceFragment.create(
                                this@OrderListFragment5.adapter?.data?.get(position)?.id))
                    } else if (text == getString(R.string.sailors_shop_order_cancel_order)) {
                        DialogFactory.create(_mActivity)
                            .showConfirm(
                                null,
                                _mActivity.getString(R.string.sailors_shop_order_cancel_order_confirm),
                                _mActivity.getString(R.string.sailors_shop_common_yes),
                                _mActivity.getString(R.string.sailors_shop_common_no),
                                { dialog, dialogView -> onCancelOrderYesFromAction2(position, dialog, dialogView) },
                                { dialog, dialogView -> onCancelOrderNoFromAction2(dialog, dialogView) })
                    }
                }

            // The third button only reacts to the after-sales text.
            R.id.tv_action3 -> {
                if (view is TextView && view.text.toString() == "申请售后") {
                    (parentFragment as SupportFragment).start(
                        CustomerServiceFragment.create(this@OrderListFragment5.adapter?.data?.get(position)?.id))
                }
            }
        }
    }

    private fun onCancelOrderYes(position: Int, dialog: AlertDialog, view: View) {
        // Sends the row's id and order number with an empty second argument and the cancelOrder
        // tag that onSuccess checks.
        presenter?.cancelOrder(adapter?.data?.get(position)?.id, "",
            adapter?.data?.get(position)?.orderNo, "cancelOrder")
    }

    private fun onCancelOrderNo(dialog: AlertDialog, view: View) {
        // 空实现
    }

    /**
     * Sends the same request as onCancelOrderYes.
     */
    private fun onCancelOrderYesFromAction2(position: Int, dialog: AlertDialog, view: View) {
        presenter?.cancelOrder(adapter?.data?.get(position)?.id, "",
            adapter?.data?.get(position)?.orderNo, "cancelOrder")
    }

    private fun onCancelOrderNoFromAction2(dialog: AlertDialog, view: View) {
        // 空实现
    }

    companion object {
        /**
         * Attaches an empty argument Bundle, since the status and page size are fixed in the
         * fragment.
         */
        fun createInstance(): OrderListFragment5 {
            val args = Bundle()
            val fragment = OrderListFragment5()
            fragment.arguments = args
            return fragment
        }
    }
}
