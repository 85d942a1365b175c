/*
 * Shows a paged list of orders in a RecyclerView inside a pull-to-refresh layout, with actions on
 * each row. The presenter runs each request and reports back through onSuccess. There the
 * actionType string ("REFRESH", "LOADMORE" or "cancelOrder") decides whether the response replaces
 * the list, appends a page or reports a cancellation. pageNumber is the shared paging state:
 * refreshOrders resets it to 1 and loadMoreOrders advances it before each request.
 * initRefreshLayout is the entry point for reloading and runs from initView, after a successful
 * cancel and on an RxBus cancel event; views are looked up through viewCache, which onDestroyView
 * empties.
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
import com.bravovel.freshstore.bean.OrderColonelData
import com.bravovel.freshstore.bean.OrderInfo
import com.bravovel.freshstore.bean.OrderListBean
import com.bravovel.freshstore.main.shopcart.ShopCartFragment
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sensorsdata.analytics.android.sdk.SensorsDataIgnoreTrackAppViewScreen
import org.json.JSONObject
import unnamed.ToastHelper as ToastUtils2
import unnamed.JsonUtils as JsonParser
import me.yokeyword.fragmentation.SupportFragment as SupportFragmentHost

@SensorsDataIgnoreTrackAppViewScreen
class OrderListFragment4 : BaseFragment(), QueryCallback {
    /**
     * Maps view ids to views found under the fragment's root; entries are valid only until
     * onDestroyView clears them.
     */
    val viewCache = mutableMapOf<Int, View>()
    /**
     * Created in initView and null before that; every call on it goes through ?. and is skipped
     * while it is null.
     */
    var presenter: OrderListPresenter? = null
    var payType: String = "ALIPAY_APP"
    /**
     * 1-based page to request next; reset to 1 by refreshOrders and incremented before each
     * load-more request.
     */
    var pageNumber: Int = 1
    /**
     * Page size sent with each query, also used to judge whether a returned page was full.
     */
    val pageSize: Int = 15
    val keyword = ""
    var orderAdapter: OrderListAdapter? = null
    /**
     * Initial list handed to the adapter when it is created in initView.
     */
    var orders: ArrayList<OrderInfo> = arrayListOf()
    /**
     * The layout must contain mRecyclerView and swipeLayout, the two ids looked up through
     * findCachedViewById.
     */
    override fun getLayoutId(): Int {
        return R.layout.list_fragment
    }

    companion object {
        /**
         * Creates the fragment with an empty arguments bundle.
         */
        fun newInstance(): OrderListFragment4 {
            val args = Bundle()
            val fragment = OrderListFragment4()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The presenter is built first because initRefreshLayout starts an automatic refresh, which
     * calls presenter.queryOrders through refreshOrders.
     */
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        presenter =
            OrderListPresenter(
                this,
                compositeDisposable
            )
        initRefreshLayout()
        val viewId = R.id.mRecyclerView
        (findCachedViewById(viewId) as RecyclerView?)?.let {
            it.layoutManager = LinearLayoutManager(
                context
            )
        }
        orderAdapter = OrderListAdapter(orders)
        (findCachedViewById(viewId) as RecyclerView).adapter = orderAdapter
        // Scrolling to the end calls loadMoreOrders, which requests the next page; onSuccess
        // appends the response.
        orderAdapter?.setOnLoadMoreListener(
            { loadMoreOrders() }, findCachedViewById(viewId) as RecyclerView?
        )
        // Any component that posts an Intent on the bus with actionType extra
        // cancelOrderSuccessAndRefresh makes this list reload from page 1; the empty handler
        // swallows stream errors.
        var disposable = RxBus.bus.ofType(Intent::class.java)
            .subscribe({ intent ->
                if ("cancelOrderSuccessAndRefresh" == intent.getStringExtra("actionType")) {
                    initRefreshLayout()
                }
            }, {})
        // Kept in compositeDisposable alongside the presenter's and phone requests, so clearing
        // that container ends this subscription too.
        compositeDisposable.add(disposable)
        // The tapped button's displayed text, not just its id, picks the action; tv_action1 and
        // tv_action2 each offer reorder, cancel after confirmation, and contacting the group
        // leader.
        orderAdapter?.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tv_action1 -> {
                    if (view is TextView) {
                        val text = view.text.toString()
                        // Reorder opens the shop cart for this order's id on the parent fragment,
                        // which must be a SupportFragmentHost or the cast throws.
                        if (text == getString(R.string.sailors_shop_order_one_more_order)) {
                            (parentFragment as SupportFragmentHost).start(
                                ShopCartFragment.createWithOrderId (
                                    orderAdapter?.data?.get(position)?.id
                                )
                            )
                        } else if (text == getString(R.string.sailors_shop_order_cancel_order)) {
                            // Only the yes button cancels; the "cancelOrder" action type routes
                            // the response to the cancel branch of onSuccess, and no does nothing.
                            DialogFactory.create(mActivity).showConfirm(
                                    null,
                                    mActivity.getString(R.string.sailors_shop_order_cancel_order_confirm),
                                    mActivity.getString(R.string.sailors_shop_common_yes),
                                    mActivity.getString(R.string.sailors_shop_common_no),
                                    { _, _ ->
                                        presenter?.cancelOrder(
                                            orderAdapter?.data?.get(position)?.id,
                                            "",
                                            orderAdapter?.data?.get(position)?.orderNo,
                                            "cancelOrder"
                                        )
                                    },
                                    { _, _ -> })
                        } else if (text == getString(R.string.sailors_shop_foreman_to_contact_with_leader)) {
                            // The pick point id is cached only when present, but the phone request
                            // below is sent even when it is null.
                            val pickPointId = orderAdapter?.data?.get(position)?.pickPointId
                            if (pickPointId != null) {
                                PickPointCache.save(pickPointId)
                            }
                            // On success the JSON body is parsed as OrderColonelData and its
                            // foremanPhoneNum is passed to KeyboardUtils2.callPhone; on error the
                            // throwable's text is shown as a toast.
                            subscribeStringResult(ApiClient.getInstance().create(ApiService::class.java).getForemanPhone(
                                pickPointId
                            ), {
                                // A null body ends the handler without any message to the user.
                                if (it == null) {
                                    return@subscribeStringResult
                                }
                                // Parse errors are only printed, so a malformed reply leaves the
                                // user with no feedback.
                                try {
                                    val fromJson =
                                        JsonParser.DEFAULT.fromJson(it, OrderColonelData::class.java)
                                    if (fromJson != null) KeyboardUtils2.callPhone(activity,
                                        fromJson.dataInfo.foremanPhoneNum
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }, {
                                ToastUtils2.showToast(mActivity, it.toString())
                            }, compositeDisposable)
                        }
                    }
                }
                // Repeats the tv_action1 branches exactly, so any change there must be made here
                // too.
                R.id.tv_action2 -> {
                    if (view is TextView) {
                        val text = view.text.toString()
                        if (text == getString(R.string.sailors_shop_order_one_more_order)) {
                            (parentFragment as SupportFragmentHost).start(
                                ShopCartFragment.createWithOrderId (
                                    orderAdapter?.data?.get(position)?.id
                                )
                            )
                        } else if (text == getString(R.string.sailors_shop_order_cancel_order)) {
                            DialogFactory.create(mActivity).showConfirm(
                                    null,
                                    mActivity.getString(R.string.sailors_shop_order_cancel_order_confirm),
                                    mActivity.getString(R.string.sailors_shop_common_yes),
                                    mActivity.getString(R.string.sailors_shop_common_no),
                                    { _, _ ->
                                        presenter?.cancelOrder(
                                            orderAdapter?.data?.get(position)?.id,
                                            "",
                                            orderAdapter?.data?.get(position)?.orderNo,
                                            "cancelOrder"
                                        )
                                    },
                                    { _, _ -> })
                        } else if (text == getString(R.string.sailors_shop_foreman_to_contact_with_leader)) {
                            val pickPointId = orderAdapter?.data?.get(position)?.pickPointId
                            if (pickPointId != null) {
                                PickPointCache.save(pickPointId)
                            }
                            subscribeStringResult(ApiClient.getInstance().create(ApiService::class.java).getForemanPhone(
                                pickPointId
                            ), {
                                if (it == null) {
                                    return@subscribeStringResult
                                }
                                try {
                                    val fromJson =
                                        JsonParser.DEFAULT.fromJson(it, OrderColonelData::class.java)
                                    if (fromJson != null) KeyboardUtils2.callPhone(activity,
                                        fromJson.dataInfo.foremanPhoneNum
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }, {
                                ToastUtils2.showToast(mActivity, it.toString())
                            }, compositeDisposable)
                        }
                    }
                }
                // After-sales is matched against a literal string rather than a resource, so
                // CustomerServiceFragment opens only when the button shows exactly that text.
                R.id.tv_action3 -> {
                    if (view is TextView) {
                        val text = view.text.toString()
                        if (text == "申请售后") {
                            (parentFragment as SupportFragmentHost).start(CustomerServiceFragment.createWithOrderId(orderAdapter?.data?.get(position)?.id))
                        }
                    }

                }
            }
        }
        // Tapping a row opens OrderDetailFragment for that order's id on the parent host.
        orderAdapter?.setOnItemClickListener { adapter, view, position ->
            (parentFragment as SupportFragmentHost).start(
                OrderDetailFragment.newInstance(orderAdapter?.data?.get(position)?.id)
            )
        }
    }

    /**
     * Single callback for every presenter request: actionType picks the branch, and any value
     * other than cancelOrder and REFRESH is treated as a load-more page. A null body is ignored.
     */
    override fun onSuccess(t: String?, actionType: String?) {
        if (t == null) return
        if ("cancelOrder" == actionType) {
            val data: OrderListBean? =
                JsonParser.DEFAULT.fromJson(t, OrderListBean::class.java)
            // Success is judged by the raw text containing 200000 anywhere, not by a parsed field;
            // in both cases the response's message field is shown as a toast, and only success
            // reloads the list through initRefreshLayout.
            if (!TextUtils.isEmpty(t) && t.contains("200000")) {
                ToastUtils2.showToast(
                    mActivity,
                    JSONObject(t).optString("message")
                )
                initRefreshLayout()
            } else ToastUtils2.showToast(
                mActivity,
                JSONObject(t).optString("message")
            )
        } else {
            try {
                val data: OrderListBean? =
                    JsonParser.DEFAULT.fromJson(t, OrderListBean::class.java)
                // A refresh replaces the list: an empty or missing list installs the empty-order
                // view and clears the data; otherwise setNewData swaps in the returned page.
                if ("REFRESH" == actionType) {
                    if (data?.dataInfo?.list.isNullOrEmpty()) {
                        val emptyViewLayout: View = View.inflate(
                            mActivity,
                            R.layout.emptyview,
                            null
                        )
                        emptyViewLayout.findViewById<ImageView>(R.id.iv_image_empty)
                            .setBackgroundResource(R.drawable.iv_empty_orderlist)
                        emptyViewLayout.findViewById<TextView>(R.id.tv_tips_empty)
                            .text = getString(R.string.sailors_shop_order_no_data)
                        orderAdapter?.emptyView = emptyViewLayout
                        orderAdapter?.data?.clear()
                        orderAdapter?.notifyDataSetChanged()
                    } else orderAdapter?.run {
                        setNewData(
                            data?.dataInfo?.list
                        )
                    }
                } else {
                    // A full page means more orders may follow
                    val needLoadMore = data?.dataInfo?.list?.size == pageSize
                    // Example: with pageSize 15, a reply of 15 orders keeps load-more enabled,
                    // while 9 orders, or a missing list whose null size never equals 15, ends it.
                    if (needLoadMore) {
                        orderAdapter?.loadMoreComplete()
                    } else {
                        orderAdapter?.loadMoreEnd()
                    }
                    // Appended after the load-more state is set; a null list adds nothing.
                    data?.dataInfo?.list?.let { orderAdapter?.addData(it) }
                }
            } catch (e: Exception) {
                // A parse failure is only printed; the adapter keeps its current data and
                // load-more state.
                e.printStackTrace()
            }
        }
    }

    /**
     * Request failures reported by the presenter produce no change on screen.
     */
    override fun onFailure(t: String?) {

    }

    fun loadMoreOrders() {
        // Incremented before the request, so the first load-more after a refresh asks for page 2.
        pageNumber++
        presenter?.queryOrders(keyword, pageNumber,pageSize,"LOADMORE")
    }

    fun refreshOrders() {
        // Resetting to 1 makes the next load-more continue from page 2.
        pageNumber = 1
        presenter?.queryOrders(keyword, pageNumber, pageSize,"REFRESH")
    }

    /**
     * Sets the header colour and the refresh listener, then starts an automatic refresh that calls
     * refreshOrders; since it also runs after cancels, each call reinstalls the header and
     * listener before reloading page 1.
     */
    fun initRefreshLayout() {
        // The listener calls finishRefresh right after sending the request, so the spinner closes
        // before the response arrives.
        val viewId = R.id.swipeLayout
        (findCachedViewById(
            viewId) as SmartRefreshLayout?
        )?.setRefreshHeader(
            MaterialHeader(
                mActivity
            ).setColorSchemeColors(
                ContextCompat.getColor(
                    mActivity,
                    R.color.colorPrimary
                )
            )
        )
        (findCachedViewById(viewId) as SmartRefreshLayout?
        )?.setOnRefreshListener({ refreshLayout ->
            refreshOrders()
            (findCachedViewById(viewId) as SmartRefreshLayout?)?.finishRefresh()
        })
        (findCachedViewById(viewId) as SmartRefreshLayout?)?.autoRefresh()
    }

    /**
     * Drops all cached views so later lookups search the current view hierarchy again.
     */
    fun clearFindViewByIdCache() {
        viewCache.clear()
    }

    // Looks a view up once and keeps it until the view is destroyed
    fun findCachedViewById(id: Int): View? {
        // Only hits are cached: when the fragment has no view or the id is absent, null is
        // returned and the next call searches again.
        var view = viewCache[id]
        if (view == null) {
            view = getView()?.findViewById(id) ?: return null
            viewCache[id] = view
        }
        return view
    }

    /**
     * The cache is cleared once the hierarchy is torn down, so a recreated view never receives
     * views from the old one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearFindViewByIdCache()
    }
}
