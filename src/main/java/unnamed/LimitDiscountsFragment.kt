/*
 * Shows a paged, pull-to-refresh grid of discounted products with a countdown banner and a cart
 * badge, and lets the user add items to the cart. initView reads the fragment arguments, wires the
 * views and starts an automatic refresh. Refresh and load-more requests go to
 * CollectBillsPresenter, and onCollectResult either replaces or appends the list depending on the
 * "REFRESH" tag. A cart tap sends an analytics event. It then either adds the item directly
 * through CartPresenter, with the reply handled in onApiResult, or loads specifications that come
 * back through onSkuAction. Cart counts are shared through RxBus Intents carrying "CARTCOUNT", and
 * onDestroyView reports how long the screen stayed open.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.CollectBillsBean
import com.bravovel.freshstore.bean.ProductCanBuyBean
import com.bravovel.freshstore.bean.ProductListDTOs
import com.bravovel.freshstore.bean.SkuSpecifications
import com.bravovel.freshstore.bean.Skus
import com.bravovel.freshstore.lib.base.view.ShopCartPointView
import com.bravovel.freshstore.login.LoginActivity
import com.bravovel.freshstore.main.shopcart.ShopCartActivity
import com.bravovel.freshstore.widget.round.RoundTextView
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import io.reactivex.disposables.Disposable
import org.json.JSONException
import org.json.JSONObject

class LimitDiscountsFragment : BaseFragment(), CollectView, CartView {
    var itemId: String? = null
    var type: Int? = null
    var adapter: ProductListAdapter? = null
    /**
     * Current page: refreshProducts resets it to 1, and loadMoreProducts increments it before each
     * request, so the first load-more asks for page 2.
     */
    var pageIndex = 1
    /**
     * A load-more page with exactly this many items keeps paging open; any other size ends it.
     */
    val pageSize = 10
    val productList = arrayListOf<ProductListDTOs>()
    /**
     * Start point of the fly-to-cart animation; the cart-click listener sets it and onApiResult
     * reads it.
     */
    var productImage: ImageView? = null
    /**
     * Kept so a successful add-to-cart reply in onApiResult can dismiss the dialog.
     */
    private var skuDialog: SkuSelectDialog? = null
    private var columnName:String?=null

    companion object Factory {
        /**
         * The bundle keys written here are the ones initView and trackAppPushRemainTime read back,
         * so renaming one side requires renaming the other.
         */
        fun newInstance(type: Int, id: String?, tips: String?, jumpType: String? = null, columnName: String? = null) = LimitDiscountsFragment().apply {
            arguments = Bundle().apply {
                putInt("type", type)
                putString("id", id)
                putString("tips", tips)
                putString("jumpType",jumpType)
                putString("column_name",columnName)
            }
        }
    }

    /**
     * Holds the single active countdown; each new collect result disposes the previous one before
     * starting another.
     */
    var countdownDisposable: Disposable? = null
    /**
     * Set in initView and subtracted from the end time in trackAppPushRemainTime.
     */
    private var startTime = 0L
    override fun getLayoutId(): Int = R.layout.limitdiscountsfragment

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        startTime = System.currentTimeMillis()
        // Bundle.getInt returns 0 for a missing key, so type is null only when there are no
        // arguments; it is later sent as the string "${type}", which gives "null" in that case.
        type = arguments?.getInt("type")
        itemId = arguments?.getString("id")
        columnName = arguments?.getString("column_name")
        this.view?.findViewById<ImageButton?>(R.id.iv_back)?.setOnClickListener { view -> onBackClick(view) }
        // Requests the cart count; a response tagged getCartProductNum is handled by the first
        // branch of onApiResult.
        CartPresenter(this, compositeDisposable).getCartProductNum()
        // Any Intent posted on RxBus updates the badge: a missing CARTCOUNT extra shows 0, and a
        // non-numeric one throws from toInt. The subscription is added to compositeDisposable so
        // it is released together with the presenters' work.
        compositeDisposable.add(RxBus.instance.ofType(Intent::class.java).subscribe { event -> if (event != null) event.getStringExtra("CARTCOUNT").let { count -> this.view?.findViewById<ShopCartPointView>(R.id.iv_shopCart)!!.setUnreadCount(count?.toInt() ?: 0) } })
        this.view?.findViewById<ShopCartPointView?>(R.id.iv_shopCart)?.setOnClickListener { view -> onCartClick(view) }
        this.view?.findViewById<RecyclerView?>(R.id.mRecyclerView)?.layoutManager = LayoutManagers.createStaggeredGridLayoutManager()
        // Spacing between staggered grid cells is 7dp converted to pixels.
        this.view?.findViewById<RecyclerView?>(R.id.mRecyclerView)?.addItemDecoration(StaggeredGridDividerDecoration(DensityUtils.dp2px(7F)))
        // Ends in autoRefresh, which triggers onRefresh and the first page request.
        initSwipeLayout()
        LogUtils.e("limitDiscounts")
        // The string array and columnName (or "" when absent) are passed through to the adapter
        // for its own use.
        adapter = ProductListAdapter(ArrayList(), arrayOf("home","限时折扣","","",columnName ?: ""), R.layout.homeadapter, isMin = 3)
        this.view?.findViewById<RecyclerView>(R.id.mRecyclerView)!!.adapter = adapter
        adapter?.setOnLoadMoreListener({ onLoadMore() }, this.view?.findViewById<RecyclerView>(R.id.mRecyclerView))
        adapter?.setOnItemClickListener { baseAdapter, itemView, position -> onProductClick(baseAdapter, itemView, position) }
        // A null position falls back to row 0; every later lookup reads the adapter data at that
        // index.
        adapter?.setOnCartClickListener { position, tag, type, view -> // 记录商品图片
            val pos = position ?: 0
            productImage = view
            try {
                val activityName: String? = columnName
                val obj = JSONObject()
                obj.put("commodity_id", adapter?.data?.get(pos)?.id)
                obj.put("commodity_name", adapter?.data?.get(pos)?.name)
                obj.put("first_commodity", adapter?.data?.get(pos)?.firstAppCategoryName)
                obj.put("second_commodity", adapter?.data?.get(pos)?.secondAppCategoryName)
                obj.put("third_commodity", adapter?.data?.get(pos)?.appCategoryName)
                obj.put("original_price", adapter?.data?.get(pos)?.marketPrice)
                obj.put("present_price", adapter?.data?.get(pos)?.sellPrice)
                // The analytics event always reports a quantity of "1", matching the single unit
                // added below.
                obj.put("commodity_quantity", "1")
                obj.put("store_id", AppConfig.shopId)
                obj.put("store_name", "")
                obj.put("column_name", activityName)
                obj.put("shoppingcart_entrance","限时折扣")
                obj.put("operation_name", "")
                obj.put("operation_belong_area", "")
                SensorsDataAPI.sharedInstance().track("addToShoppingcart", obj)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // 处理预售商品
            if ("2" == adapter?.data?.get(pos)?.isPresell) {
                CartPresenter(this, compositeDisposable).loadSpecifications(adapter?.data?.get(pos)?.id, null)
            } else {
                // Replaces the view given by the listener with the row's product image, so the
                // animation starts from the picture.
                productImage = adapter?.getViewByPosition(pos, R.id.iv_productImage) as ImageView
                CartPresenter(this, compositeDisposable).addToCart(
                    AppConfig.deviceIdFallback,
                    adapter?.data?.get(pos)?.id,
                    AppConfig.shopId,
                    1, "shopCartASActionJoinSKU",
                    "","0",
                    if ("3" == adapter?.data?.get(pos)?.isPresell) "3" else "0",_mActivity)
            }
        }
    }

    private fun initSwipeLayout() {
        // The refresh header is tinted with the app's primary colour.
        view?.findViewById<SmartRefreshLayout>(R.id.swipeLayout)!!.setRefreshHeader(MaterialHeader(_mActivity).setPrimaryColor(ContextCompat.getColor(_mActivity, R.color.colorPrimary)))
        view?.findViewById<SmartRefreshLayout>(R.id.swipeLayout)!!.setOnRefreshListener { onRefresh(it) }
        view?.findViewById<SmartRefreshLayout>(R.id.swipeLayout)!!.autoRefresh()
    }

    /**
     * Handles both page loads. A null body is ignored, a non-empty chainId other than "0" restarts
     * the countdown, and the "REFRESH" tag decides between replacing and appending the list.
     */
    override fun onCollectResult(data: String?, type: String?) {
        if (data == null) {
            return
        }
        val mCollectBillsBean: CollectBillsBean? = JsonUtils.DEFAULT.fromJson(data, CollectBillsBean::class.java)
        if (!TextUtils.isEmpty(mCollectBillsBean?.chainId) && mCollectBillsBean?.chainId != "0") {
            if (countdownDisposable != null && !countdownDisposable!!.isDisposed) {
                countdownDisposable?.dispose()
            }
            // chainId is treated as milliseconds and converted to whole seconds; for example,
            // "90061000" gives 90061.
            val time: Long? = mCollectBillsBean?.chainId?.toLong()?.div(1000)
            countdownDisposable = ObservableFactory.countdown(time)
                .subscribe({ aLong ->
                    if (aLong > 0) {
                        view?.findViewById<RoundTextView?>(R.id.tv_time4)?.text = formatTimeUnit(aLong % 60) //time4
                        val minute = aLong / 60
                        view?.findViewById<RoundTextView?>(R.id.tv_time2)?.text = formatTimeUnit(minute % 60) //time2
                        val hour = minute / 60
                        view?.findViewById<RoundTextView?>(R.id.tv_time0)?.text = formatTimeUnit(hour % 24) //time0
                        if (hour < 24) {
                            view?.findViewById<RoundTextView?>(R.id.day_tv)?.visibility = View.GONE
                            view?.findViewById<TextView?>(R.id.day_tv2)?.visibility = View.GONE
                        } else {
                            view?.findViewById<RoundTextView?>(R.id.day_tv)?.text = formatTimeUnit((hour / 24))//day_tv
                            view?.findViewById<RoundTextView?>(R.id.day_tv)?.visibility = View.VISIBLE
                            view?.findViewById<TextView?>(R.id.day_tv2)?.visibility = View.VISIBLE
                        }
                    } else {
                        // At zero or below, the day fields are hidden and all time fields are
                        // reset to "00".
                        view?.findViewById<RoundTextView?>(R.id.day_tv)?.visibility = View.GONE
                        view?.findViewById<TextView?>(R.id.day_tv2)?.visibility = View.GONE
                        view?.findViewById<RoundTextView?>(R.id.tv_time4)?.text = "00"
                        view?.findViewById<RoundTextView?>(R.id.tv_time2)?.text = "00"
                        view?.findViewById<RoundTextView?>(R.id.tv_time0)?.text = "00"
                    }
                },
                    { throwable -> throwable.toString() })
            compositeDisposable?.add(countdownDisposable!!)
        }


        if (type == "REFRESH") {
            // On refresh, an empty or missing pageData clears the list and shows the empty view.
            if (mCollectBillsBean!!.pageData == null || mCollectBillsBean.pageData.isEmpty()) {
                // The empty view is inflated fresh on each empty refresh, and the list is cleared
                // before it is attached.
                val view = View.inflate(_mActivity, R.layout.emptyview, null)
                view.findViewById<ImageView>(R.id.iv_image_empty).setBackgroundResource(R.drawable.iv_empty_orderlist)
                val textView = view.findViewById<TextView>(R.id.tv_tips_empty)
                textView.text = "暂时没有限时折扣商品"
                adapter?.setNewData(ArrayList())
                adapter?.setEmptyView(view)
            } else {
                adapter?.setList(mCollectBillsBean.pageData)
            }
        } else {
            // Example: a page of 10 items calls loadMoreComplete so the next scroll can request
            // more, while 7 items calls loadMoreEnd; the items are appended in both cases.
            if (mCollectBillsBean != null && mCollectBillsBean.pageData != null && (mCollectBillsBean.pageData.size == pageSize)) {
                adapter?.loadMoreComplete()
            } else {
                adapter?.loadMoreEnd()
            }
            adapter?.addData(mCollectBillsBean!!.pageData)
        }
    }

    /**
     * Cart-count replies update the badge. Every other action is treated as an add-to-cart reply:
     * a returnCode of "200000" is success, "401" opens login, and any other code shows the server
     * message.
     */
    override fun onApiResult(data: String?, actionType: String) {
        if (actionType == "getCartProductNum") {
            try {
                // A malformed body in the cart-count branch is caught and only logged.
                if ("200000" == JSONObject(data).optString("returnCode")) {
                    if (view?.findViewById<ShopCartPointView>(R.id.iv_shopCart) != null) {
                        view?.findViewById<ShopCartPointView>(R.id.iv_shopCart)?.setUnreadCount(JSONObject(data).optInt("dataInfo"))
                    }
                } else if (JSONObject(data).optString("returnCode") == "401") {
                    navigateToLogin()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        } else {
            if (JSONObject(data).optString("returnCode") == "200000") {
                skuDialog?.dismiss()
                // On success, the image flies from productImage to the cart icon. When the
                // animation finishes, the badge is set and the new count is broadcast on RxBus so
                // other subscribers, including this fragment's own, stay in sync.
                CartAnimator.animateToCart(_mActivity, productImage, view?.findViewById<ShopCartPointView>(R.id.iv_shopCart), {
                    view?.findViewById<ShopCartPointView>(R.id.iv_shopCart)?.visibility = View.VISIBLE
                    view?.findViewById<ShopCartPointView>(R.id.iv_shopCart)!!.setUnreadCount(JSONObject(data).optString("dataInfo", "0").toInt())
                    val intent = Intent()
                    intent.putExtra("CARTCOUNT", JSONObject(data)?.optString("dataInfo", "0"))
                    RxBus.instance.post(intent)
                })
            } else if ("401" == JSONObject(data).optString("returnCode")) {
                navigateToLogin()
            } else {
                ToastUtils.showShort(JSONObject(data).optString("message"))
            }
        }
    }


    override fun loadMoreComplete() {
        // Clears the adapter's list.
        adapter?.setList(null)
    }

    override fun onApiError(apiName: String, error: String?) {
        // Only errors from the shopCartASActionJoinSKU action, the tag passed to addToCart above,
        // whose text contains "401" lead to the login screen.
        if (apiName == "shopCartASActionJoinSKU" && error != null && error.contains("401")) {
            navigateToLogin()
        }
    }

    private fun refreshProducts() {
        pageIndex = 1
        // The first two filters are sent empty, and the tag "REFRESH" tells onCollectResult to
        // replace the list rather than append to it.
        CollectBillsPresenter(this, compositeDisposable).load("", "", itemId, "${type}", pageSize, pageIndex, "REFRESH")
    }

    private fun loadMoreProducts() {
        pageIndex++
        CollectBillsPresenter(this, compositeDisposable).load("", "", itemId, "${type}", pageSize, pageIndex, "LOADMORE")
    }

    private fun onProductClick(baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Opens the detail page for the tapped row, passing the fixed source "12" and the column
        // name.
        startFragment(CommodityDetailFragment.newInstance(adapter?.data?.get(position)?.id,"12",columnName))
    }

    /**
     * If the specification has no name, the product is joined directly with quantity 1 and no
     * dialog is shown. Otherwise, the dialog lets the user buy now, which opens order
     * confirmation, or add a chosen SKU and count through joinSku.
     */
    override fun onSkuAction(sku: SkuSpecifications, productId: String?, pageSource: String?, actionType: String, resourceId: String, scene: String?, errorInfo: String?) {
        skuDialog = SkuSelectDialog(sku, productId, source = LimitDiscountsFragment::class.java.simpleName)
        skuDialog?.setOnButtonClickListener(object : SkuSelectDialog.OnButtonClickListener {
            override fun onBuyNow(list: ArrayList<ProductCanBuyBean>, deliveryEndTime: String) {
                startFragment(ConfirmOrderFragment.newInstance("AdvanceSaleFragment", list, deliveryEndTime))
            }

            override fun onAddToCart(skus: Skus, count: Int) {
                CartPresenter(this@LimitDiscountsFragment, compositeDisposable).joinSku(skus.skuId, pageSource, count, actionType, "", scene, errorInfo, _mActivity)
            }
        })
        if (TextUtils.isEmpty(sku.name)) {
            CartPresenter(this, compositeDisposable).joinSku(productId, pageSource, 1, actionType, resourceId, scene, errorInfo, _mActivity)
        } else {
            skuDialog?.showDialog(childFragmentManager)
        }
    }

    private fun onRefresh(refreshLayout: RefreshLayout) {
        refreshProducts()
        // The header closes as soon as the request is issued, not when onCollectResult arrives.
        refreshLayout.finishRefresh()
    }


    private fun onLoadMore() {
        loadMoreProducts()
    }

    private fun formatTimeUnit(unit: Long): String {
        // Pads to at least two digits: 5 becomes "05", while 123 stays "123".
        return "%02d".format(unit)
    }

    private fun onBackClick(view: View) {
        _mActivity.onBackPressed()
    }

    private fun onCartClick(view: View) {
        startActivity(Intent(_mActivity, ShopCartActivity::class.java))
    }

    private fun navigateToLogin() {
        val intent = Intent(_mActivity, LoginActivity::class.java)
        // The extra marks this screen as the login source with the value "4".
        intent.putExtra("key_login_source", "4")
        startActivity(intent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Sends the stay-time event each time the view is torn down.
        trackAppPushRemainTime()
    }

    private fun trackAppPushRemainTime() {
        try {
            val endTime = System.currentTimeMillis()
            val pushType = arguments?.getString("jumpType")
            // Nothing is sent unless the fragment was created with a jumpType.
            if (TextUtils.isEmpty(pushType)) return
            val phoneNumber = EventTracker.getInstance().getString("mobile")
            val props = JSONObject().apply {
                put("type", pushType)
                put("userId", AppConfig.deviceIdFallback)
                put("phone_number", phoneNumber)
                put("startTime", startTime)
                put("endTime", endTime)
                // Milliseconds between initView and onDestroyView; for example, start 1000 and end
                // 4500 give 3500.
                put("remainTime", endTime - startTime)
                put("push_id", AppConfig.fcmConfig?.msgId)
            }
            SensorsDataAPI.sharedInstance().track("AppPushRemainTime",props)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
