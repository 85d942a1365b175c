/*
 * Shows one order type as a paged list with pull-to-refresh, load-more and per-order actions.
 * initView wires the views, the RxBus events and the presenter, and the presenter's replies come
 * back through onSuccess or onFailure. The tag on each reply picks the branch: "REFRESH" replaces
 * the list, other list tags append, and "cancelOrder" and "getCancelReasons" drive the cancel
 * flow. Two fields are shared across async steps: page advances and rolls back with load-more, and
 * selectedOrder is stored on each action click and read later when the cancel dialog is confirmed.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.CancelBean
import com.bravovel.freshstore.bean.CancelOrder
import com.bravovel.freshstore.bean.CancelOrderItem
import com.bravovel.freshstore.bean.CommitEvaluationEvent
import com.bravovel.freshstore.bean.OrderColonelData
import com.bravovel.freshstore.bean.OrderInfo
import com.bravovel.freshstore.bean.OrderItemValue
import com.bravovel.freshstore.bean.OrderListBean
import com.bravovel.freshstore.data.DialogButBean
import com.bravovel.freshstore.main.shopcart.ShopCartFragment
import com.bravovel.freshstore.widget.MaxHeightRecyclerView
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.sensorsdata.analytics.android.sdk.SensorsDataIgnoreTrackAppViewScreen
import kotlinx.android.synthetic.main.list_fragment.*
import me.yokeyword.fragmentation.SupportFragment
import org.json.JSONObject
import com.chad.library.adapter.base.BaseQuickAdapter
import unnamed.DensityUtils as ScreenUtils
import unnamed.ToastHelper as ToastUtils2

/**
 * Opts this fragment out of the analytics SDK's automatic app-view-screen tracking.
 */
@SensorsDataIgnoreTrackAppViewScreen
class CancelOrderListFragment : BaseFragment(), QueryCallback, OrderListAdapter3.OrderClickListener {

    /**
     * Created in initView, so it is null before then and every call goes through ?.
     */
    var presenter: OrderListPresenter? = null
    /**
     * A 1-based page index: requestFirstPage resets it to 1, requestNextPage increments it, and a
     * failed load-more decrements it.
     */
    var page = 1
    /**
     * Also serves as the has-more test for load-more: a page of exactly 15 orders calls
     * loadMoreComplete, while 9 orders or a null list calls loadMoreEnd.
     */
    val pageSize = 15

    /**
     * Built with this as its OrderClickListener, so the adapter's order clicks arrive in
     * onOrderClick.
     */
    private val adapter = OrderListAdapter3(this)

    /**
     * Filter passed to every query, empty by default; it also gates updateCountdown, which runs
     * only when this is empty or "WAIT_PAY".
     */
    private var orderType = ""

    /**
     * Set on every action-button click and read only when the cancel dialog is confirmed, because
     * the dialog opens later, after the cancel reasons arrive.
     */
    private var selectedOrder: OrderInfo? = null

    companion object {
        /**
         * Stores orderType directly on the new instance before it is returned.
         */
        fun newInstance(orderType: String = ""): CancelOrderListFragment {
            val fragment = CancelOrderListFragment()
            fragment.orderType = orderType
            return fragment
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.list_fragment
    }

    /**
     * The presenter is built before configureRefreshLayout, because the refresh listener calls
     * requestFirstPage through it. The placeholder's retry triggers autoRefresh, which runs that
     * same refresh listener.
     */
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        mPlaceholderView?.showLoading()
        mPlaceholderView?.setOnPlaceholderListener {
            swipeLayout?.autoRefresh()
        }
        presenter = OrderListPresenter(this, compositeDisposable)
        configureRefreshLayout()
        mRecyclerView?.layoutManager = LinearLayoutManager(context)
        mRecyclerView.adapter = adapter
        adapter.setLoadMoreListener({ this.onLoadMoreTrigger() }, mRecyclerView)

        // 监听刷新界面的事件
        compositeDisposable.add(
            RxBus.getInstance().ofType(Intent::class.java)
                .subscribe({ intent ->
                    val stringExtra = intent.getStringExtra("actionType")
                    // "cancelOrderSuccessAndRefresh" re-applies the refresh header and listener,
                    // and "intervalTime" ticks the pay countdown. The empty error consumer keeps
                    // an error from being rethrown as unhandled.
                    if ("cancelOrderSuccessAndRefresh" == stringExtra) {
                        configureRefreshLayout()
                    } else if (stringExtra == "intervalTime") {
                        updateCountdown()
                    }
                }) { }
        )

        // A committed evaluation reloads the list from page 1.
        compositeDisposable
            .add(
                RxBus.getInstance().ofType(CommitEvaluationEvent::class.java)
                    .subscribe { this.requestFirstPage() }
            )
        adapter.setOnItemChildClickListener { adapter, view, position ->
            onItemChildClick(
                adapter,
                view,
                position
            )
        }
        adapter.setOnItemClickListener { adapter, view, position ->
            onItemClick(
                adapter,
                view,
                position
            )
        }
    }


    /**
     * Only TextView children dispatch, and the button's visible text chooses the action, so labels
     * must match the string resources used in handleOrderAction.
     */
    private fun onItemChildClick(baseAdapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        when (view) {
            is TextView -> handleOrderAction(view.text.toString(), position)
        }
    }

    /**
     * getOrNull gives null for an out-of-range position, and the detail screen is then opened with
     * a null id.
     */
    private fun onItemClick(baseAdapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        navigateToOrderDetail(adapter.data.getOrNull(position))
    }

    override fun onOrderClick(data: OrderInfo) {
        navigateToOrderDetail(data)
    }

    /**
     * Requires the parent to be a SupportFragment, since the cast throws otherwise; cancelScroll
     * is handed on to the detail screen unchanged.
     */
    fun navigateToOrderDetail(info: OrderInfo?, cancelScroll: Boolean = false) {
        val rootFragment = parentFragment as SupportFragment
        rootFragment.start(OrderDetailFragment.newInstance(info?.id, cancelScroll))
    }

    /** 重新请求第一页数据 */
    fun requestFirstPage() {
        // Resetting before the query means the next load-more asks for page 2.
        page = 1
        presenter?.queryOrders(orderType, 1, pageSize, "REFRESH")
    }

    /**
     * 展示取消理由
     *
     */
    private fun showCancelDialog(cancelReasonItems: List<CancelOrderItem>?) {
        // A null or empty reason list opens no dialog.
        if (cancelReasonItems == null || cancelReasonItems.isEmpty()) return
        // dialog的按钮数组
        val buttons = arrayListOf<DialogButBean>(
            DialogButBean(
                getString(R.string.cancel),
                DeviceUtils.getColor(R.color.white),
                R.color.color_CCCCCC,
                height = ScreenUtils.dp(40f),
                width = ScreenUtils.dp(138f)
            ),
            DialogButBean(
                getString(R.string.message_affirm),
                DeviceUtils.getColor(R.color.white),
                R.color.colorPrimaryDark,
                height = ScreenUtils.dp(40f),
                width = ScreenUtils.dp(138f)
            )
        )
        // dialog的recyclerView适配器
        val adapter = CancelOrderAdapter()
        val dialogView = View.inflate(context, R.layout.dialog_order_cancel, null)
        val cancelList = dialogView.findViewById<MaxHeightRecyclerView>(R.id.cancelList)
        val otherLayout = dialogView.findViewById<View>(R.id.otherLayout)
        val otherEdit = dialogView.findViewById<EditText>(R.id.otherEdit)
        val otherCountTv = dialogView.findViewById<TextView>(R.id.otherCountTv)

        // One builder is reused on each keystroke to show "length/1000", so typing 12 characters
        // shows "12/1000"; it only displays the count and does not cap the input.
        val counterBuilder = StringBuilder()
        otherEdit.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                var length = charSequence?.length ?: 0
                counterBuilder.clear()
                counterBuilder.append(length)
                counterBuilder.append("/1000")
                otherCountTv?.text = counterBuilder.toString()
            }
        })
        cancelList.setMaxHeight(ScreenUtils.dp(200f))
        cancelList.layoutManager = LayoutManagers.createVerticalListLayoutManager(context)
        cancelList.adapter = adapter
        // Selection state lives in each item's isSelect, which the confirm handler later reads.
        adapter.setNewData(cancelReasonItems)
        adapter.setOnItemClickListener { baseAdapter, view, position ->
            toggleItemSelect(adapter, otherLayout, baseAdapter, view, position)
        }
        // 创建dialog
        val commonDialog = CommonDialog.newDialog().setData(buttons)
            .setHideBottomLine().setBottomMargin(ScreenUtils.dp(5f))
            .setOnCommonDialogListener(object : CommonDialog.OnCommonDialogListener {
                // Only a positive viewId is treated as the confirm button; anything else returns
                // without sending.
                override fun onItemClick(dialog: CommonDialog, viewId: Int, data: DialogButBean?) {
                    //如果不是确定按钮
                    if (viewId <= 0) return

                    val cancelReasons = mutableListOf<CancelBean>()

                    // Selected type-1 items send their own name, and any other type sends the
                    // trimmed text of the edit field. For example, selecting type 1 "A" plus the
                    // type-2 item with " late " typed gives [CancelBean(1,"A"),
                    // CancelBean(2,"late")].
                    adapter.data.forEach {
                        if (it.isSelect) {
                            if (it.type == 1) {
                                cancelReasons.add(
                                    CancelBean(it.type, it.name)
                                )
                            } else {
                                cancelReasons.add(
                                    CancelBean(it.type, otherEdit.text.toString().trim())
                                )
                            }
                        }
                    }
                    // With nothing selected, no cancel request is sent.
                    if (cancelReasons.size == 0) {
                        return
                    }

                    // Needs selectedOrder from handleOrderAction; the "cancelOrder" tag routes the
                    // reply to onSuccess's cancel branch.
                    selectedOrder?.also {
                        presenter?.cancelOrder(it.id, "", it.orderNo, "cancelOrder", cancelReasons)
                    }

                }
            })
        val entryDialog = commonDialog.createFragment(dialogView)
        entryDialog.showDialog(childFragmentManager)
    }

    /**
     * Toggles only the tapped item, so several reasons can be selected at once. Toggling the
     * type-2 item also flips the selected state of the free-text layout, and notifyDataSetChanged
     * redraws every row.
     */
    private fun toggleItemSelect(adapter: CancelOrderAdapter, otherLayout: View, baseAdapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        val item = adapter.getItem(position)
        item?.also {
            it.isSelect = !it.isSelect
            if (it.type == 2) {
                ViewUtils2.updateSelectState(otherLayout, it.isSelect)
            }
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Each time the fragment becomes visible it reloads page 1 and, under an OrderTabFragment,
     * asks the tabs to refresh.
     */
    override fun onVisible() {
        super.onVisible()
        requestFirstPage()
        if (parentFragment is OrderTabFragment) {
            (parentFragment as OrderTabFragment).refreshTabs()
        }
    }

    /**
     * Dispatches on tag; a null body is ignored, and the outer catch logs parse errors in the
     * cancel branches.
     */
    override fun onSuccess(s: String?, tag: String?) {
        if (s == null) return
        try {
            if ("cancelOrder" == tag) {
                val orderListBean = JsonUtils.DEFAULT.fromJson(s, OrderListBean::class.java)
                // Success means the raw text contains "200000" anywhere; either way, the toast
                // shows the JSON "message" field, which optString gives as "" when it is absent.
                if (!TextUtils.isEmpty(s) && s.contains("200000")) {
                    // 提示取消结果
                    ToastUtils2.show(supportActivity, JSONObject(s).optString("message"))
                    configureRefreshLayout()

                    // Inside an OrderTabFragment, posts an Intent carrying a "HomeFragment" extra
                    // and returns home after 500 ms. The delayed block re-reads parentFragment
                    // with as?, so a parent that is gone by then yields null and the call is
                    // skipped.
                    if (parentFragment is OrderTabFragment) {
                        val intent2 = Intent()
                        intent2.putExtra("HomeFragment", "HomeFragment")
                        RxBus.getInstance().post(intent2)
                        ConditionUtils.postDelayedWithHandle(500L) {
                            (parentFragment as? OrderTabFragment)?.backToHome()
                        }
                    }

                } else {
                    ToastUtils2.show(supportActivity, JSONObject(s).optString("message"))
                }
            } else if ("getCancelReasons" == tag) {
                // Opens the dialog from the parsed dataInfo list; showCancelDialog returns early
                // when it is null or empty.
                val cancelReasons = JsonUtils.DEFAULT.fromJson(s, CancelOrder::class.java)
                showCancelDialog(cancelReasons.dataInfo)
            } else {
                // List replies have their own catch, which switches the placeholder to its error
                // state on a parse failure.
                try {
                    mPlaceholderView?.hideAll()
                    val bean: OrderListBean? = JsonUtils.DEFAULT.fromJson(s, OrderListBean::class.java)
                    // "REFRESH" replaces the list: an empty or null page sets the empty view and
                    // clears the data, and otherwise the new page becomes the adapter's data.
                    if (tag == "REFRESH") {
                        val orderList = bean?.dataInfo?.list
                        if (orderList == null || orderList.isEmpty()) {
                            val emptyView = View.inflate(supportActivity, R.layout.emptyview, null)
                            emptyView.findViewById<ImageView>(R.id.iv_image_empty).setBackgroundResource(R.drawable.iv_empty_orderlist)
                            emptyView.findViewById<TextView>(R.id.tv_tips_empty).text =
                                getString(R.string.sailors_shop_order_no_data)
                            // 空的提示页面处理， 第一次加载数据可能为空
                            adapter.setEmptyView(emptyView)
                            adapter.data.clear()
                            adapter.notifyDataSetChanged()
                        } else {
                            adapter.setNewData(bean?.dataInfo?.list)
                        }
                    } else {
                        // Any other list tag appends: the load-more state is set first, then the
                        // orders are added if the list is not null.
                        val orderList = bean?.dataInfo?.list
                        val isHasMore = orderList != null && orderList.size == pageSize
                        if (isHasMore) {
                            adapter.loadMoreComplete()
                        } else {
                            adapter.loadMoreEnd()
                        }
                        if (orderList != null) {
                            adapter.addData(orderList)
                        }
                    }
                } catch (e: Exception) {
                    mPlaceholderView?.showError()
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 刷新倒计时
     */
    private fun updateCountdown() {
        // Runs on each "intervalTime" event. Each order with status "10" loses 1000 from
        // surplusPayTime and is redrawn, so 60000 becomes 59000.
        if (orderType.isEmpty() || orderType == "WAIT_PAY") {
            adapter.data.forEachIndexed { index, orderInfo ->
                if (orderInfo.orderStatus == "10") {
                    orderInfo.surplusPayTime -= 1000
                    adapter.notifyItemChanged(index)
                }
            }
        }
    }

    /**
     * During a load-more the page is rolled back so a retry asks for the same page again: page 3
     * fails and drops to 2, and the next trigger raises it to 3. Other failures show the error
     * placeholder.
     */
    override fun onFailure(s: String?) {
        if (adapter.loadMoreModule.isLoading) {
            page--
            adapter.loadMoreFail()
            return
        }
        mPlaceholderView?.showError()
    }

    /**
     * Calling this again replaces the header and the refresh listener.
     */
    private fun configureRefreshLayout() {
        swipeLayout?.setRefreshHeader(
            MaterialHeader(supportActivity)
                .setColorSchemeColors(ContextCompat.getColor(supportActivity, R.color.colorPrimary))
        )
        swipeLayout?.setOnRefreshListener { onRefreshLayout(it) }
    }

    /**
     * finishRefresh is called straight after the request is dispatched, not when its reply
     * arrives.
     */
    private fun onRefreshLayout(refreshLayout: RefreshLayout) {
        requestFirstPage()
        swipeLayout?.finishRefresh()
    }

    private fun onLoadMoreTrigger() {
        requestNextPage()
    }

    private fun requestNextPage() {
        // The page advances before the request; a failed load goes back to it (onFailure).
        page++
        presenter?.queryOrders(orderType, page, pageSize, "LOADMORE")
    }

    /**
     * Stores the clicked order as selectedOrder whatever the action. The when compares the text
     * with each string resource in turn, and text that matches none does nothing.
     */
    private fun handleOrderAction(action: String, position: Int) {
        val orderInfo: OrderInfo? = adapter.data.getOrNull(position)
        selectedOrder = orderInfo
        when (action) {
            // 立即支付
            getString(R.string.order_list_button_pay_now) -> {
                navigateToOrderDetail(orderInfo, true)
            }
            // 再次购买
            getString(R.string.order_list_button_buy_again) -> {
                val rootFragment = parentFragment as SupportFragment
                rootFragment.start(ShopCartFragment.newInstance(orderInfo?.id))
            }
            // 取消订单
            getString(R.string.order_list_button_cancel_order) -> {
                // The dialog itself opens later, from onSuccess's "getCancelReasons" branch.
                presenter?.loadCancelReasons()
            }
            // 联系团长
            getString(R.string.order_list_button_contact_mitra) -> {
                // The pick point id is cached only when present, but the colonel lookup runs even
                // when it is null.
                val pickPointId: String? = orderInfo?.pickPointId
                pickPointId?.also {
                    PickPointCache.save(pickPointId)
                }
                // A successful reply opens a call dialog with the foreman's phone number, a parse
                // error is only logged, and a failure is shown as a toast.
                subscribeStringResult(
                    ApiClient.getInstance().create(ApiService::class.java).getColonelInfo(pickPointId),
                    {
                        if (it != null) {
                            try {
                                val colonelData = JsonUtils.DEFAULT.fromJson(it, OrderColonelData::class.java)
                                if (colonelData != null) KeyboardUtils2.showCallDialog(
                                    activity,
                                    colonelData.dataInfo.foremanPhoneNum
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }

                    },
                    { ToastUtils2.show(supportActivity, it.toString()) },
                    compositeDisposable
                )
            }
            // 查看物流
            getString(R.string.order_list_button_view_logistics) -> {
                val rootFragment = parentFragment as SupportFragment
                // A missing order id is sent as an empty string.
                rootFragment.start(ProductNavigator.newInstance(orderInfo?.id ?: ""))
            }
            // 查看评价
            getString(R.string.order_list_button_view_evaluation) -> {
                // Opens the evaluation screen only when both the order and its item list are
                // non-null.
                if (orderInfo != null) {
                    val orderItemList: List<OrderItemValue>? = orderInfo.orderItemList
                    if (orderItemList != null) {
                        val rootFragment = parentFragment as SupportFragment
                        rootFragment.start(
                            EvaluationFragment.newInstance(
                                orderInfo.orderNo,
                                orderItemList,
                                orderInfo.logisticType
                            )
                        )
                    }
                }
            }
        }
    }
}
