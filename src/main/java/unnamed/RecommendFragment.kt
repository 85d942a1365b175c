package unnamed

import android.animation.Animator
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.HomeBeanDataInfo
import com.bravovel.freshstore.bean.MessageCount
import com.bravovel.freshstore.bean.ProductCanBuyBean
import com.bravovel.freshstore.bean.SkuSpecifications
import com.bravovel.freshstore.bean.Skus
import com.bravovel.freshstore.cview.MessageCenterItemView
import com.bravovel.freshstore.cview.PlaceholderView
import com.bravovel.freshstore.cview.TitleBarView
import com.bravovel.freshstore.login.LoginActivity
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject
import com.blankj.utilcode.util.PhoneUtils
import com.blankj.utilcode.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Message-centre screen: three unread-count rows, a customer-service phone button in the title
 * bar, and up to six recommended products that can be added to the cart.
 */
class RecommendFragment : BaseFragment(), CartView {
    private var cartImageView: ImageView? = null
    private var skuDialog: SkuSelectDialog? = null
    private val presenter: CartPresenter by lazy { CartPresenter(this, compositeDisposable) }
    private var customerServicePhone = ""

    /**
     * Views are cached by id so repeated lookups skip findViewById. The cache is cleared in
     * onDestroyView, so a recreated view hierarchy is never served views from the old one.
     */
    private val viewCache = mutableMapOf<Int, View>()
    private var recommendAdapter: ProductListAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_message_center
    }

    /**
     * Only add-to-cart results are handled. A returnCode of "200000" counts as success; any other
     * code only shows the server message, if there is one.
     */
    override fun onApiResult(json: String?, actionType: String) {
        json ?: return
        if (actionType == "shopCartASActionJoinSKU") {
            hideLoading()
            if ("200000" == JSONObject(json).optString("returnCode")) {
                skuDialog?.dismiss()
                val intent = Intent()
                if (!TextUtils.isEmpty(JSONObject(json).optString("message")))
                    ToastUtils.showShort(JSONObject(json).optString("message"))
                // The cart count is posted only from the animation callback, using the empty
                // Intent built above.
                CartAnimator.animateToCart(
                    _mActivity,
                    cartImageView,
                    findCachedView(R.id.vBottom)
                ) {
                    openShopCartPage(intent, json, it)
                }
            } else {
                if (!TextUtils.isEmpty(JSONObject(json).optString("message")))
                    ToastUtils.showShort(JSONObject(json).optString("message"))
            }
        }
    }

    /**
     * Loading is hidden for every failed API. Only an add-to-cart error whose text contains "401"
     * sends the user to login.
     */
    override fun onApiError(apiName: String, error: String?) {
        hideLoading()
        if (apiName == "shopCartASActionJoinSKU") {
            if (error?.contains("401") == true) {
                startActivity(Intent(_mActivity, LoginActivity::class.java))
            }
        }
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        setupRefreshLayout()
        setupRecommendList()
        bindClickListeners()
        // The placeholder's retry action reloads only the message counts.
        findCachedView(R.id.placeholderView)?.let { placeholderView ->
            (placeholderView as PlaceholderView).setOnPlaceholderListener {
                retryLoadMessageCount(this)
            }
        }
        (findCachedView(R.id.placeholderView) as PlaceholderView?)?.showLoading()
        loadMessageCount()
        loadCustomerService()
        loadRecommendations()
    }

    private fun bindClickListeners() {
        findCachedView(R.id.tbv_title)?.let {
            (it as TitleBarView).setOnRightClickListener {
                onCustomerServiceClick(this)
            }
        }
        (findCachedView(R.id.activityMessage) as MessageCenterItemView?)?.let {
            it.setOnClickListener {
                onActivityMessageClick(this, it)
            }
        }
        (findCachedView(R.id.logisticMessage) as MessageCenterItemView?)?.let {
            it.setOnClickListener {
                onLogisticMessageClick(this, it)
            }
        }
        (findCachedView(R.id.systemMessage) as MessageCenterItemView?)?.let {
            it.setOnClickListener {
                onSystemMessageClick(this, it)
            }
        }
        // Tied to compositeDisposable so the bus listener is disposed with the fragment's
        // requests.
        compositeDisposable.add(
            RxBus.instance.ofType(Intent::class.java)
                .subscribe {
                    when (it.getStringExtra("actionType")) {
                        "back_to_shop_cart" ->{
                            val intent1 = Intent()
                            intent1.putExtra("ShopCartFragment", "ShopCartFragment")
                            RxBus.instance.post(intent1)
                            pop()
                        }
                        "backHome" -> {
                            val intent1 = Intent()
                            intent1.putExtra("HomeFragment", "HomeFragment")
                            RxBus.instance.post(intent1)
                            pop()
                        }
                        "back_to_mine" -> {
                            val intent1 = Intent()
                            intent1.putExtra("MineFragment", "MineFragment")
                            RxBus.instance.post(intent1)
                            pop()
                        }
                        "updateUnreadCount" -> { retryLoadMessageCount(this) }
                        else -> {}
                    }
                }
        )
    }

    /**
     * The title bar's right icon is set only after a number arrives. On error or a null result the
     * phone stays "".
     */
    private fun loadCustomerService() {
        ApiClient.getInstance().create(BroadcastApi::class.java)
            .getCustomerService()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BroadcastCallback<String>(compositeDisposable) {
                override fun onSuccess(result: String?) {
                    result ?: return
                    customerServicePhone = result
                    (findCachedView(R.id.tbv_title) as TitleBarView?)?.setImageViewRightValue(
                        ContextCompat.getDrawable(_mActivity, R.drawable.ic_customer_service)
                    )
                }

                override fun onError(errorMsg: String?) {

                }
            })
    }


    /**
     * A null result leaves the three rows unchanged but still hides the placeholder.
     */
    private fun loadMessageCount() {
        (findCachedView(R.id.placeholderView) as PlaceholderView?)?.hideAll()
        ApiClient.getInstance().create(BroadcastApi::class.java)
            .getMessageCount()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BroadcastCallback<MessageCount>(compositeDisposable) {
                override fun onSuccess(result: MessageCount?) {
                    result?.let {
                        (findCachedView(R.id.activityMessage) as MessageCenterItemView?)?.let { messageItem ->
                            messageItem.setContent(result.couponTitle)
                            messageItem.setUnreadCount(result.coupon)
                        }
                        (findCachedView(R.id.logisticMessage) as MessageCenterItemView?)?.let { messageItem ->
                            messageItem.setContent(result.expressTitle)
                            messageItem.setUnreadCount(result.express)
                        }
                        (findCachedView(R.id.systemMessage) as MessageCenterItemView?)?.let { messageItem ->
                            messageItem.setContent(result.systemTitle)
                            messageItem.setUnreadCount(result.system)
                        }
                    }
                    (findCachedView(R.id.placeholderView) as PlaceholderView?)?.hideAll()
                }

                // Retry UI is shown only if the placeholder is still in its loading state.
                override fun onError(errorMsg: String?) {
                    ToastUtils.showShort(errorMsg)
                    if ((findCachedView(R.id.placeholderView) as PlaceholderView?)?.isLoading() == true) {
                        (findCachedView(R.id.placeholderView) as PlaceholderView?)?.showError()
                    }
                }
            })
    }

    /**
     * Errors are ignored, so a failed refresh keeps the list already shown.
     */
    private fun loadRecommendations() {
        val map = ArrayMap<String, Any>()
        map["shopId"] = AppConfig.shopId
        map["logisticType"] = LogisticsConfig.getLogisticType().toString()
        ApiClient.getInstance().create(HomeApi::class.java)
            .getShopCartLayout(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BroadcastCallback<List<HomeBeanDataInfo>>(compositeDisposable) {
                override fun onSuccess(result: List<HomeBeanDataInfo>?) {
                    result ?: return
                    // Only blocks with typeNo 12 are used. If several match, the last one
                    // processed sets the list; if none match, the adapter is left as it was.
                    for (info in result) {
                        if (info.typeNo == 12) {
                            val data = if (info.productListDTOs.isNotEmpty()) {
                                // Capped at six items, e.g. 9 products give indices 0..5.
                                // toMutableList copies, so the adapter does not hold a subList
                                // view of the response list.
                                if (info.productListDTOs.size > 6) {
                                    info.productListDTOs.subList(
                                        0,
                                        6
                                    ).toMutableList()
                                } else {
                                    info.productListDTOs.toMutableList()
                                }
                            } else mutableListOf()
                            // The heading is hidden when there is nothing to recommend.
                            findCachedView(R.id.tvRecommend)?.let {
                                (it as TextView).toggleVisible(data.isNotEmpty())
                            }
                            recommendAdapter?.setList(data)
                        }
                    }
                }

                override fun onError(errorMsg: String?) {
                }
            })
    }

    private fun setupRecommendList() {
        val staggeredGridLayoutManager = LayoutManagers.createStaggeredGridLayoutManager()
        (findCachedView(R.id.rvRecommend) as RecyclerView?)?.let {
            // 7dp spacing between grid cells, converted to pixels for the current density.
            val spacing = DensityUtils.dp2px(7f)
            it.addItemDecoration(StaggeredGridDividerDecoration(spacing))
        }
        (findCachedView(R.id.rvRecommend) as RecyclerView?)?.layoutManager =
            staggeredGridLayoutManager
        recommendAdapter = ProductListAdapter(
            mutableListOf(),
            arrayOf("FreightMakUp", getString(R.string.make_up_commodity), getString(R.string.make_up_commodity))
        )
        (findCachedView(R.id.rvRecommend) as RecyclerView?)?.adapter = recommendAdapter
        recommendAdapter?.setOnItemClickListener { _, _, position ->
            val commodityId = recommendAdapter?.data?.get(position)?.id
            val type = recommendAdapter?.data?.get(position)?.type
            // Opened for a result with request code 1.
            startForResult(
                CommodityDetailFragment.newInstanceWithOperation(commodityId, "6", "", "", "1",  type),
                1
            )
        }
        // Quick add: quantity 1 under "shopCartASActionJoinSKU", so the reply goes through
        // onApiResult. The tapped view is kept as the start point of the fly-to-cart animation.
        recommendAdapter?.setOnCartClickListener { position, skuId, _, view ->
            showLoading(getString(R.string.sailors_loading2))
            cartImageView = view
            presenter.joinSku(
                skuId,
                AppConfig.shopId,
                1,
                "shopCartASActionJoinSKU",
                "",
                "0",
                "1",
                _mActivity,
                true
            )
            // Tracking runs after the cart request has been sent, and its exceptions are caught,
            // so a tracking failure cannot block the add.
            val jsonObject = JSONObject()
            try {
                // adapter positions include the header rows
                val index = (position ?: 0) - (recommendAdapter?.headerLayoutCount ?: 0)
                // getOrNull gives null for an out-of-range index, so the event is still sent with
                // null product fields.
                val product = recommendAdapter?.data?.getOrNull(index)
                jsonObject.put("commodity_id", product?.id)
                jsonObject.put("commodity_name", product?.name)
                jsonObject.put(
                    "first_commodity",
                    product?.firstAppCategoryName
                )
                jsonObject.put(
                    "second_commodity",
                    product?.secondAppCategoryName
                )
                jsonObject.put(
                    "third_commodity",
                    product?.appCategoryName
                )
                jsonObject.put(
                    "original_price",
                    product?.marketPrice
                )
                jsonObject.put("present_price", product?.sellPrice)
                jsonObject.put("commodity_quantity", 1)
                jsonObject.put("store_id", AppConfig.shopId)
                jsonObject.put("store_name", "")
                jsonObject.put(
                    "shoppingcart_entrance",
                    "凑单页"
                )
                jsonObject.put("operation_name", "凑单页")
                jsonObject.put("operation_belong_area", "凑单页")
                SensorsDataAPI.sharedInstance().track("addToShoppingcart", jsonObject)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Cached views belong to the hierarchy being destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    private fun setupRefreshLayout() {
        findCachedView(R.id.swipeLayout)?.let {
            (it as SmartRefreshLayout).setRefreshHeader(
                MaterialHeader(_mActivity).setColorSchemeColors(
                    ContextCompat.getColor(
                        _mActivity, R.color.colorPrimary
                    )
                )
            )
        }
        findCachedView(R.id.swipeLayout)?.let {
            (it as SmartRefreshLayout).setOnRefreshListener {
                loadMessageCount()
                loadCustomerService()
                loadRecommendations()
                findCachedView(R.id.swipeLayout)?.let { swipeLayout ->
                    (swipeLayout as SmartRefreshLayout).finishRefresh()
                }
            }
        }
    }

    override fun onSkuAction(
        sku: SkuSpecifications,//商品sku
        shopId: String?,
        storeName: String?,
        actionType: String,
        resourceId: String,
        canBuyEntrance: String?,
        operationPlace: String?
    ) {
        // A new dialog replaces any earlier one, and skuDialog always points to the latest for
        // dismissal on success.
        skuDialog = SkuSelectDialog(
            sku,
            shopId,
            false,
            this.javaClass.simpleName
        )
        skuDialog?.setOnButtonClickListener(object : SkuSelectDialog.OnButtonClickListener {
            override fun onBuyNow(
                list: ArrayList<ProductCanBuyBean>,
                deliveryEndTime: String
            ) {
                val fragment = ConfirmOrderFragment.newInstance(
                    "AdvanceSaleFragment",
                    list,
                    deliveryEndTime
                )
                (parentFragment as MainFragment).startFragment(fragment)
            }

            override fun onAddToCart(skus: Skus, amount: Int) {
                showLoading(getString(R.string.sailors_loading2))
                // The result is handled by onApiResult only when actionType is
                // "shopCartASActionJoinSKU"; only then is the dialog dismissed on success.
                CartPresenter(this@RecommendFragment, compositeDisposable).joinSku(
                    skus.skuId,
                    storeName,
                    amount,
                    actionType,
                    "",
                    canBuyEntrance,
                    "1",
                    _mActivity,
                    true
                )
            }
        })
        skuDialog?.showDialog(childFragmentManager)
    }

    /**
     * CARTCOUNT carries the response's "dataInfo" as a string. This Intent has no "actionType", so
     * this fragment's own bus listener ignores it.
     */
    private fun openShopCartPage(intent: Intent, json: String?, it: Animator?) {
        intent.putExtra("CARTCOUNT", JSONObject(json).optString("dataInfo", "0"))
        intent.putExtra("type", "ShopCartFragment")
        RxBus.instance.post(intent)
    }

    /**
     * The `return null` inside getOrPut returns from this function, so a missing view, or a call
     * while `view` is null, returns null without caching null.
     */
    private fun findCachedView(id: Int): View? {
        return viewCache.getOrPut(id) {
            view?.findViewById(id) ?: return null
        }
    }
    /**
     * Click and retry handlers take the fragment explicitly as `self`.
     */
    companion object {

        private fun onCustomerServiceClick(self: RecommendFragment) {
            PhoneUtils.dial(self.customerServicePhone)
            val jsonObject = JSONObject()
            // 页面位置
            jsonObject.put("current_position",3)
            jsonObject.put("current_phone_num", self.customerServicePhone)
            SensorsDataAPI.sharedInstance().track("customerServiceBtnClick", jsonObject)
        }

        private fun onActivityMessageClick(self: RecommendFragment, it: View) {
            self.startFragment(MessagePageFragment.newInstance(MessagePageFragment.TYPE_PROMOTION))
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        private fun onLogisticMessageClick(self: RecommendFragment, it: View) {
            self.startFragment(MessagePageFragment.newInstance(MessagePageFragment.TYPE_LOGISTICS))
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        private fun onSystemMessageClick(self: RecommendFragment, it: View) {
            self.startFragment(MessagePageFragment.newInstance(MessagePageFragment.TYPE_SYSTEM))
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        private fun retryLoadMessageCount(self: RecommendFragment) {
            self.loadMessageCount()
        }
    }
}
