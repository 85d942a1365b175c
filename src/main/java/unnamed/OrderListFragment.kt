/*
 * Shows a paged list of orders filtered by the fixed status WAIT_PAY and lets the user act on each
 * order from its row buttons. OrderListPresenter runs each request and reports back through
 * onSuccess or onFailure, with a type tag that picks the branch: "REFRESH", "LOADMORE" or
 * "cancelOrder". The first load starts in onLazyInitView, which calls initSwipeLayout; its
 * autoRefresh calls refreshData for page 1, and scrolling to the end calls loadMore for the next
 * page. pageNum is state shared by all of these: refreshData resets it, loadMore raises it, and a
 * failed load-more rolls it back. A cancel that succeeds, or a "cancelOrderSuccessAndRefresh"
 * event on RxBus, reloads the list from page 1.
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
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sensorsdata.analytics.android.sdk.SensorsDataIgnoreTrackAppViewScreen
import me.yokeyword.fragmentation.SupportFragment
import org.json.JSONObject
import unnamed.ToastHelper as ToastUtils2

@SensorsDataIgnoreTrackAppViewScreen
class OrderListFragment : BaseFragment(), QueryCallback {
    /**
     * Wraps orderList at first; after a refresh, setNewData swaps in the list from the response.
     */
    var adapter: OrderListAdapter? = null
    /**
     * Stays null until initView runs, so every call goes through ?. and does nothing before then.
     */
    var presenter: OrderListPresenter? = null
    var lastClickTime: Long = 0
    /**
     * Page number of the last request; the first page is 1.
     */
    var pageNum = 1
    /**
     * A page with exactly this many items means more may follow; any fewer ends load-more.
     */
    val pageSize = 15
    /**
     * Sent unchanged with every query, so this list only ever asks for this status.
     */
    val status = "WAIT_PAY"
    var orderList = ArrayList<OrderInfo>()
    /**
     * Overwritten in the pay dialog callback just before payOrder reads it.
     */
    var payType: String =
        "ALIPAY_APP" // ALIPAY_APP:支付宝  WX_APP:微信

    override fun getLayoutId(): Int {
        return R.layout.list_fragment
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Gives the presenter the fragment's compositeDisposable, so its subscriptions share one
        // container with the RxBus subscription below.
        presenter = OrderListPresenter(this, compositeDisposable)
        val recyclerView: RecyclerView? = this.view?.findViewById(R.id.mRecyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        adapter =
            OrderListAdapter(orderList)
        // The !! throws if the layout has no mRecyclerView.
        recyclerView!!.adapter = adapter
        // Reaching the end of recyclerView calls loadMore, which asks for the next page.
        adapter?.setOnLoadMoreListener({ loadMore() }, recyclerView)

        // Listens for any Intent posted on RxBus and adds the subscription to compositeDisposable.
        compositeDisposable.add(
            RxBus.getInstance().ofType(Intent::class.java).subscribe({ intent: Intent ->
                val actionType = intent.getStringExtra("actionType")
                // The constant goes first, so a missing actionType extra just compares false.
                if ("cancelOrderSuccessAndRefresh" == actionType) {
                    initSwipeLayout()
                }
            }, { throwable: Throwable ->
            })
        )

        // The action is chosen by the button's shown text, not by its id alone, so one button can
        // do different things on different rows. Changing a label literal or string resource
        // changes which branch runs.
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                // The first button covers comment, order again, after-sales, cancel and pay.
                R.id.tv_action1 -> {
                    if (view is TextView) {
                        val btnText = view.text.toString()

                        // Every navigation branch casts parentFragment to SupportFragment, which
                        // throws if the parent is any other type, and starts the new page on the
                        // parent's stack.
                        if (btnText == "评论") {
                            (parentFragment as SupportFragment).start(
                                CommentRouter.newInstance(
                                    this.adapter?.data?.get(position)?.id,
                                    this.adapter?.data?.get(position)?.orderNo,
                                    this.adapter?.data?.get(position)?.successTime
                                )
                            )
                        } else if (btnText == getString(R.string.sailors_shop_order_one_more_order)) {

                            val currentTime = System.currentTimeMillis()
                            if (currentTime - this!!.lastClickTime > 1000) {
                                this!!.lastClickTime = currentTime
                            }
                            (parentFragment as SupportFragment).start(
                                ShopCartFragment.createWithOrderId(this.adapter?.data?.get(position)?.id)
                            )
                        } else if (btnText == "申请售后") {
                            (parentFragment as SupportFragment).start(
                                CustomerServiceFragment.newInstance(
                                    this.adapter?.data?.get(position)?.id
                                )
                            )
                        } else if (btnText == getString(R.string.sailors_shop_order_cancel_order)) {
                            // Only the positive button calls cancelOrder. Its "cancelOrder" tag
                            // sends the reply to the cancel branch of onSuccess, and the negative
                            // button does nothing.
                            DialogFactory.create(_mActivity)
                                .showConfirm(
                                    null,
                                    _mActivity.getString(R.string.sailors_shop_order_cancel_order_confirm),
                                    _mActivity.getString(R.string.sailors_shop_common_yes),
                                    _mActivity.getString(R.string.sailors_shop_common_no),
                                    { _, _ ->
                                        presenter?.cancelOrder(
                                            this.adapter?.data?.get(position)?.id,
                                            "",
                                            this.adapter?.data?.get(position)?.orderNo,
                                            "cancelOrder"
                                        )
                                    }, { _, _ -> }
                                )

                        } else if (btnText == "去支付") {

                            val currentTime = System.currentTimeMillis()
                            if (currentTime - this!!.lastClickTime > 1000) {
                                this!!.lastClickTime = currentTime
                            }

                            // Option index 0 is the first label and 1 is the second.
                            val confirmDialog = ConfirmDialog(
                                _mActivity, "支付宝", "微信"
                            )
                            confirmDialog.show()

                            // The listener is attached after show(); nothing runs until the user
                            // picks an option.
                            ConfirmDialog.DialogHelper.setListener(
                                confirmDialog, object : OnItemSelectListener {
                                    override fun onPayTypeSelected(payType: Int) {
                                        // Index 0 maps to ALIPAY_APP and any other index to
                                        // WX_APP, e.g. 1 gives WX_APP.
                                        this@OrderListFragment.payType =
                                            if (payType == 0) "ALIPAY_APP" else "WX_APP"
                                        // 支付
                                        presenter?.payOrder(
                                            this@OrderListFragment.adapter?.data?.get(position)?.orderNo,
                                            this@OrderListFragment.adapter?.data?.get(position)?.id,
                                            this@OrderListFragment.adapter?.data?.get(position)?.paymentAmount.toString(),
                                            this@OrderListFragment.payType,
                                            _mActivity
                                        )
                                        // The dialog closes only after an option is picked and
                                        // payOrder has been called.
                                        confirmDialog.dismiss()
                                    }
                                })


                        }
                    }
                }
                // The second button handles the same labels, except order again and pay.
                R.id.tv_action2 -> {
                    if (view is TextView) {
                        val btnText = view.text.toString()
                        if (btnText == "评论") {
                            (parentFragment as SupportFragment).start(
                                CommentRouter.newInstance(
                                    this.adapter?.data?.get(position)?.id,
                                    this.adapter?.data?.get(position)?.orderNo,
                                    this.adapter?.data?.get(position)?.successTime
                                )
                            )
                        } else if (btnText == "申请售后") {
                            (parentFragment as SupportFragment).start(
                                CustomerServiceFragment.newInstance(
                                    this.adapter?.data?.get(position)?.id
                                )
                            )
                        } else if (btnText == getString(R.string.sailors_shop_order_cancel_order)) {
                            DialogFactory.create(_mActivity)
                                .showConfirm(
                                    null,
                                    _mActivity.getString(R.string.sailors_shop_order_cancel_order_confirm),
                                    _mActivity.getString(R.string.sailors_shop_common_yes),
                                    _mActivity.getString(R.string.sailors_shop_common_no),
                                    { dialog, which ->
                                        if (this.adapter?.data?.size!! > position) {
                                            presenter?.cancelOrder(
                                                this.adapter?.data?.get(position)?.id,
                                                "",
                                                this.adapter?.data?.get(position)?.orderNo,
                                                "cancelOrder"
                                            )
                                        }
                                    }, { _, _ -> }
                                )
                        }
                    }
                }
            }
        }

        // Tapping the row outside its buttons opens the detail page for that order's id.
        adapter?.setOnItemClickListener { adapter, view, position ->
            (parentFragment as SupportFragment).start(
                OrderDetailFragment.newInstance(this.adapter?.data?.get(position)?.id)
            )
        }

    }

    /**
     * The first load waits until this lazy callback, not initView.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        initSwipeLayout()
    }

    fun initSwipeLayout() {
        // The !! throws if the layout has no swipeLayout.
        val swipeLayout: SmartRefreshLayout? = view?.findViewById(R.id.swipeLayout)
        swipeLayout!!.setRefreshHeader(
            MaterialHeader(_mActivity)
                .setColorSchemeColors(ContextCompat.getColor(_mActivity, R.color.colorPrimary))
        )
        // finishRefresh is called right after the query starts, so the header closes before any
        // reply arrives.
        swipeLayout.setOnRefreshListener {
            refreshData()
            view?.findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.finishRefresh()
        }
        // autoRefresh fires the listener above, so refreshData loads page 1. The header and
        // listener are set again on every call, from onLazyInitView and from the cancel event.
        swipeLayout.autoRefresh()
    }

    /**
     * Resetting to 1 means the next loadMore asks for page 2.
     */
    fun refreshData() {
        pageNum = 1
        presenter?.queryOrders(status, pageNum, pageSize, "REFRESH")
    }

    /**
     * E.g. after a refresh pageNum goes 1 → 2; if that request fails, onFailure puts it back to 1.
     */
    fun loadMore() {
        pageNum++
        presenter?.queryOrders(status, pageNum, pageSize, "LOADMORE")
    }

    override fun onSuccess(response: String?, type: String?) {
        // A null reply is dropped with no toast and no change to the list.
        if (response == null) return
        if (type == "cancelOrder") {
            val orderListBean = JsonUtils.DEFAULT.fromJson(response, OrderListBean::class.java)
            // Success is decided by the raw text containing "200000" anywhere. Either way the
            // reply's "message" field is shown as a toast.
            if (!TextUtils.isEmpty(response) && response.contains("200000")) {
                ToastUtils2.show(_mActivity, JSONObject(response).optString("message"))
                val swipeLayout: SmartRefreshLayout =
                    view?.findViewById<SmartRefreshLayout>(R.id.swipeLayout)!!
                // autoRefresh fires the refresh listener, so the list reloads from page 1 without
                // the cancelled order.
                swipeLayout.autoRefresh()
            } else {
                ToastUtils2.show(_mActivity, JSONObject(response).optString("message"))
            }
        } else {
            val orderListBean = JsonUtils.DEFAULT.fromJson(response, OrderListBean::class.java)
            // On refresh, a non-empty list replaces the data. An empty or missing list shows the
            // empty view instead.
            if (type == "REFRESH") {
                if (orderListBean?.dataInfo?.list?.isNotEmpty() == true) {
                    adapter?.setNewData(orderListBean.dataInfo?.list)
                } else {
                    val emptyView: View = View.inflate(_mActivity, R.layout.emptyview, null)

                    emptyView.findViewById<ImageView>(R.id.iv_image_empty)
                        .setBackgroundResource(R.drawable.iv_empty_orderlist)

                    emptyView.findViewById<TextView>(R.id.tv_tips_empty)
                        .text = getString(R.string.sailors_shop_order_no_data)

                    adapter?.emptyView = emptyView

                    // setNewData is not called here, so the old rows are cleared by hand to let
                    // the empty view show.
                    adapter?.data?.clear()
                    adapter?.notifyDataSetChanged()
                }
            } else {
                // E.g. 15 items gives loadMoreComplete and allows another page, while 7 items, or
                // a missing list (size null), gives loadMoreEnd. Items are appended after the
                // state is set.
                if (orderListBean?.dataInfo?.list?.size == pageSize) {
                    adapter?.loadMoreComplete()
                } else {
                    adapter?.loadMoreEnd()
                }
                orderListBean?.dataInfo?.list?.let { adapter?.addData(it) }
            }
        }
    }

    /**
     * Only a failed load-more rolls back pageNum, so the next scroll asks for the same page again;
     * e.g. 3 → 2, then loadMore asks for 3 again. A failed refresh or cancel changes nothing here.
     */
    override fun onFailure(msg: String?) {
        if (adapter?.loadMoreModule?.isLoading == true) {
            pageNum--
            adapter?.loadMoreFail()
        }
    }

    companion object {
        fun newInstance(): OrderListFragment {
            // The arguments bundle is empty, and nothing in this fragment reads it.
            val args = Bundle()
            val fragment = OrderListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
