/*
 * Shows a grid of add-on products beside the order's total, discount and freight tip, so the user
 * can add items to the cart toward a freight condition. The fragment opens in one of two ways:
 * with a checked-order record plus pick point and coupon ids, or with plain summary strings.
 * initView restores both kinds of value from the arguments, fills the summary, then loads the
 * products. Adding a product goes through CartPresenter, whose answers come back to onApiResult
 * and onApiError keyed by action type. A successful add plays a fly-to-cart animation and
 * refreshes the summary, either by re-checking the order or, in summary mode, by reading the cart.
 */
package unnamed

import io.reactivex.schedulers.Schedulers as RxSchedulers
import io.reactivex.android.schedulers.AndroidSchedulers as MainScheduler
import android.animation.Animator
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.CheckDataChildInfo
import com.bravovel.freshstore.bean.CheckDataInfoResponse
import com.bravovel.freshstore.bean.FreightMakeUp
import com.bravovel.freshstore.bean.MakeUpCheckOrderEvent
import com.bravovel.freshstore.bean.ProductCanBuyBean
import com.bravovel.freshstore.bean.ProductListDTOs
import com.bravovel.freshstore.bean.ShopCartModel
import com.bravovel.freshstore.bean.SkuSpecifications
import com.bravovel.freshstore.bean.Skus
import com.bravovel.freshstore.cview.PlaceholderView
import com.bravovel.freshstore.login.LoginActivity
import com.bravovel.freshstore.widget.round.RoundLinearLayout
import com.bravovel.freshstore.widget.round.RoundTextView
import com.robinhood.ticker.TickerUtils
import com.robinhood.ticker.TickerView
import com.chad.library.adapter.base.BaseQuickAdapter as BaseListAdapter
import unnamed.RxBus as AppEventBus
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI

import java.util.ArrayList

import org.json.JSONObject

class FreightMakeUpFragment : BaseFragment(), CartView {

    /**
     * Result of the last order check. It is null in summary mode, and it is replaced after each
     * successful submitCheckOrder.
     */
    private var checkDataInfo: CheckDataChildInfo? = null
    /**
     * Chooses the refresh path after a successful add: true reads the cart through getCartProducts
     * and false calls submitCheckOrder. It also makes updateSummaryViews show the stored strings.
     */
    private var fromPaymentSummary = false
    private var adapter: ProductListAdapter? = null
    /**
     * Image of the tapped card, kept from the cart click until the add answer arrives so the
     * animation can start from it.
     */
    private var flyImage: ImageView? = null
    /**
     * Products of all groups flattened into one list. It is cleared at the start of each
     * successful load so a retry does not append the same items twice.
     */
    private var productList: ArrayList<ProductListDTOs>? = null
    /**
     * Kept so that a successful add from the SKU dialog can dismiss the dialog in onApiResult.
     */
    private var skuDialog: SkuSelectDialog? = null
    private var pickPointId = ""
    private var useCouponId = ""
    private var paymentAmount = ""
    private var discountAmount = ""
    private var warn = ""
    /**
     * Text shown by the freight rule dialog. It comes from the factory or, when a checked order is
     * present, from that order's fee rule.
     */
    private var freightRule = ""

    /**
     * Built on first use rather than at construction. It shares the fragment's
     * compositeDisposable, so its requests join the fragment's other subscriptions.
     */
    private val cartPresenter: CartPresenter by lazy {
        CartPresenter(this@FreightMakeUpFragment, compositeDisposable)
    }

    companion object Factory {
        /**
         * checkDataInfo, pickPointId and useCouponId go into the arguments. The last two are held
         * in fields and are read by submitCheckOrder.
         */
        fun create(checkDataInfo: CheckDataChildInfo?, pickPointId: String, useCouponId: String): FreightMakeUpFragment {
            // Fields are set directly and also written to the arguments. initView reads them back
            // from the arguments, which survive the system recreating the fragment, while plain
            // fields start empty again.
            return FreightMakeUpFragment().apply {
                val args = Bundle().apply {
                    putSerializable("dataInfo", checkDataInfo)
                    putString("pickPointId", pickPointId)
                    putString("useCouponId", useCouponId)
                }
                this.pickPointId = pickPointId
                this.useCouponId = useCouponId
                arguments = args
            }
        }

        /**
         * 直接以支付金额等数据创建, 显示运费提示
         * [paymentAmount] 支付总价
         * [discountAmount] 折扣
         * [warn] 运费提示
         * [freightRule] 运费规则
         */
        fun createFromSummary(paymentAmount: String, discountAmount: String, warn: String, freightRule: String): FreightMakeUpFragment {
            // No dataInfo is set here, so checkDataInfo stays null and updateSummaryViews shows
            // the values passed in. The flag also makes a successful add-to-cart re-query the cart
            // instead of re-checking the order.
            return FreightMakeUpFragment().apply {
                this.paymentAmount = paymentAmount
                this.discountAmount = discountAmount
                this.warn = warn
                this.freightRule = freightRule
                this.fromPaymentSummary = true
                arguments = Bundle().apply {
                    putString("paymentAmount", paymentAmount)
                    putString("discountAmount", discountAmount)
                    putString("warn", warn)
                    putString("freightRule", freightRule)
                    putBoolean("fromPaymentSummary", true)
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_freight_make_up

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        productList = ArrayList()
        if (arguments != null) {
            // Each value falls back to what the field already holds, so a missing key keeps the
            // factory's value instead of becoming null.
            pickPointId = arguments?.getString("pickPointId") ?: pickPointId
            useCouponId = arguments?.getString("useCouponId") ?: useCouponId
            paymentAmount = arguments?.getString("paymentAmount") ?: paymentAmount
            discountAmount = arguments?.getString("discountAmount") ?: discountAmount
            warn = arguments?.getString("warn") ?: warn
            freightRule = arguments?.getString("freightRule") ?: freightRule
            fromPaymentSummary = arguments?.getBoolean("fromPaymentSummary", fromPaymentSummary) ?: fromPaymentSummary
            // Present only for fragments built by create; the summary factory never stores it, so
            // checkDataInfo stays null there.
            val info = arguments?.getSerializable("dataInfo")
            if (info != null) {
                checkDataInfo = info as CheckDataChildInfo
            }
        }

        // The placeholder's retry action reloads the product list.
        requireView().findViewById<PlaceholderView>(R.id.placeholderView)?.setOnPlaceholderListener {
            loadFreightMakeUp()
        }

        requireView().findViewById<LinearLayout>(R.id.llFreightTip).setOnClickListener {
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        val layoutManager = LayoutManagers.createStaggeredGridLayoutManager()

        requireView().findViewById<RecyclerView>(R.id.rvCommodity)?.addItemDecoration(MakeUpSpacingDecoration(DensityUtils.dp2px(7f)))
        requireView().findViewById<RecyclerView>(R.id.rvCommodity)?.layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rvCommodity)?.setHasFixedSize(true)
        // The adapter starts empty and is filled by loadFreightMakeUp once the product request
        // succeeds.
        adapter = ProductListAdapter(arrayListOf(), arrayOf("FreightMakUp", getString(R.string.make_up_commodity), getString(R.string.make_up_commodity)))
        requireView().findViewById<RecyclerView>(R.id.rvCommodity)?.adapter = adapter
        adapter?.setOnItemClickListener { adapter, view, position ->
            onMakeUpItemClick(adapter, view, position)
        }
        adapter?.setOnCartClickListener { position, skuId, text, imgView ->
            showLoading(getString(R.string.sailors_loading2))
            flyImage = imgView
            // Always adds one unit. The action type string is the key that onApiResult and
            // onApiError use to recognise this answer.
            cartPresenter.joinSku(skuId, AppConfig.getShopId(), 1, "shopCartASActionJoinSKU", "", "0", "1", _mActivity, true)
            try {
                val json = JSONObject()
                val proList: List<ProductListDTOs>? = adapter?.data
                // Click positions include header views, so the header count is subtracted to index
                // into the data. For example, position 3 with one header reads item 2, and
                // getOrNull yields null instead of throwing when the index falls outside the list.
                val mPosition = (position ?: 0) - (adapter?.headerLayoutCount
                    ?: 0)
                val pro = proList?.getOrNull(mPosition)
                json.put("commodity_id", pro?.id)
                json.put("commodity_name", pro?.name)
                json.put("first_commodity", pro?.firstAppCategoryName)
                json.put("second_commodity", pro?.secondAppCategoryName)
                json.put("third_commodity", pro?.appCategoryName)
                json.put("original_price", pro?.marketPrice)
                json.put("present_price", pro?.sellPrice)
                json.put("commodity_quantity", 1)
                json.put("store_id", AppConfig.getShopId())
                json.put("store_name", "")
                json.put("shoppingcart_entrance", "凑单页")
                json.put("operation_name", "凑单页")
                json.put("operation_belong_area", "凑单页")

                // Analytics event for the add. An exception while building it is printed and does
                // not affect the add request already sent.
                SensorsDataAPI.sharedInstance().track("addToShoppingcart", json)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // 回传结果并关闭页面
        requireView().findViewById<RoundTextView?>(R.id.tvBuy)?.setOnClickListener {
            // Reports a result to the caller before leaving; the click is tracked after the pop.
            setFragmentResult(-1, null)
            pop()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // The ticker animates between characters of the given number list, scrolling upward with
        // an overshoot. It starts from the zero text until a summary or cart answer replaces it.
        requireView().findViewById<TickerView?>(R.id.tvTotalPriceMoney)?.setCharacterLists(TickerUtils.provideNumberList())
        requireView().findViewById<TickerView?>(R.id.tvTotalPriceMoney)?.setPreferredScrollingDirection(TickerView.ScrollingDirection.UP)
        requireView().findViewById<TickerView?>(R.id.tvTotalPriceMoney)?.text = "Rp 0.00"
        requireView().findViewById<TickerView?>(R.id.tvTotalPriceMoney)?.setAnimationInterpolator(OvershootInterpolator())

        // The summary is drawn first so the values from the arguments show while the products
        // load.
        updateSummaryViews()
        loadFreightMakeUp()
    }


    /**
     * Sets the list's bottom margin to the bottom bar's height so the last cards are not covered
     * by the bar. It acts only when the list's params are LinearLayout params; otherwise the safe
     * cast gives null.
     */
    private fun adjustBottomMargin() {
        // 获取 rvCommodity 的布局参数
        val layoutParams = view?.findViewById<RecyclerView>(R.id.rvCommodity)?.layoutParams as? LinearLayout.LayoutParams
        if (layoutParams != null) {
            // 获取 llBottom 的高度
            val llBottomHeight = view?.findViewById<LinearLayout>(R.id.llBottom)?.height ?: 0
            layoutParams.bottomMargin = llBottomHeight
        }
    }

    private fun onFreightRuleClick(view: View) {
        // Shows the freightRule field, which updateSummaryViews may have replaced with the checked
        // order's fee rule.
        val dialog = WarnDialog(_mActivity, getString(R.string.confirm_order_freight_rule), freightRule)
        dialog.show()
        SensorsDataAPI.sharedInstance().track("deliveryFeeRuleClick")
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * Runs once the fly-to-cart animation ends. The cart count is the dataInfo value of the add
     * answer, or "0" when absent, and the intent is posted on the event bus.
     */
    private fun openShopCartAfterAnimation(intent: Intent, result: String, s: Animator) {
        // 动画结束后再跳转到购物车
        intent.putExtra("CARTCOUNT", JSONObject(result).optString("dataInfo", "0"))
        intent.putExtra("type", "ShopCartFragment")
        AppEventBus.instance.post(intent)
    }

    /**
     * Opens the detail page of the tapped item and waits for its result under request code 1.
     */
    private fun onMakeUpItemClick(adapter: BaseListAdapter<*, *>, view: View, position: Int) {
        run {
            //商品明细
            val id = this.adapter?.data?.get(position)?.id
            val type = this.adapter?.data?.get(position)?.type
            val sourceNo = "1"
            startForResult(CommodityDetailFragment.newInstanceWithOperation(id, "6", "", "", sourceNo, type), 1)
        }
    }

    /**
     * CartView callback for a product that needs a SKU choice; it only forwards to the dialog.
     */
    override fun onSkuAction(sku: SkuSpecifications, spuId: String?, productId: String?, actionType: String, resourceId: String, isPreSale2: String?, sendDeliveryCode: String?) {
        showSkuDialog(sku, spuId, productId, actionType, resourceId, isPreSale2, sendDeliveryCode)
    }

    private fun showSkuDialog(sku: SkuSpecifications, spuId: String?, productId: String?, actionType: String, resourceId: String, isPreSale2: String?, sendDeliveryCode: String?) {
        skuDialog = SkuSelectDialog(
            sku,
            spuId,
            source = FreightMakeUpFragment::class.java.simpleName
        )
        skuDialog?.setOnButtonClickListener(object : SkuSelectDialog.OnButtonClickListener {
            override fun onBuyNow(list: ArrayList<ProductCanBuyBean>, deliveryEndTime: String) {
                val confirmFragment = ConfirmOrderFragment.newInstance("AdvanceSaleFragment", list, deliveryEndTime)
                // Requires this fragment to sit inside MainFragment, because the cast throws
                // otherwise.
                val fa = parentFragment as MainFragment
                //进入确认订单
                fa.startFragment(confirmFragment)
            }

            override fun onAddToCart(skus: Skus, num: Int) {
                showLoading(getString(R.string.sailors_loading2))
                // The answer is routed by the actionType given to onSkuAction. onApiResult
                // therefore treats it as an add only when that value equals the key used by the
                // card button.
                CartPresenter(this@FreightMakeUpFragment, compositeDisposable).joinSku(skus.skuId, AppConfig.getShopId(), num, actionType, "", isPreSale2, "1", _mActivity, true)
            }
        })
        skuDialog?.showDialog(childFragmentManager)
    }

    /**
     * Fills total, discount and freight tip from two sources in order: first the checked order
     * when present, then the stored strings in summary mode. The stored strings win if both apply,
     * since they are written last.
     */
    private fun updateSummaryViews() {
        checkDataInfo?.let { response ->
            view?.findViewById<TickerView>(R.id.tvTotalPriceMoney)?.text = PriceFormatter.format(response.paymentAmount.toFloat().toString())
            view?.findViewById<TextView>(R.id.tvDiscountPrice)?.text = "${getString(R.string.sailors_shop_confirm_order_pay_discounted)}    ${PriceFormatter.format(response.discountAmount.toFloat().toString())}"
            view?.findViewById<LinearLayout>(R.id.llFreightTip)?.let {
                // The tip shows only when the order marks a supplementary order; missing freight
                // info hides it.
                val showFreight = response.freightInfo?.showSupplementOrder ?: false
                it.toggleVisible(showFreight)
            }
            view?.findViewById<TextView>(R.id.tvFreightTip)?.text = response.freightInfo?.warn
            view?.findViewById<TextView>(R.id.tvFreightRule)?.text = response.freightInfo?.feeRule
            // Kept in the field so the rule dialog shows the same text as the label.
            freightRule = response.freightInfo?.feeRule ?: ""
        }
        if (fromPaymentSummary) {
            view?.findViewById<TickerView>(R.id.tvTotalPriceMoney)?.text = PriceFormatter.format(paymentAmount.toFloat().toString())
            view?.findViewById<TextView>(R.id.tvDiscountPrice)?.text = "${getString(R.string.sailors_shop_confirm_order_pay_discounted)}    ${PriceFormatter.format(discountAmount?.toFloat()?.toString())}"
            // In summary mode the tip is always shown, unlike the checked-order path.
            view?.findViewById<LinearLayout>(R.id.llFreightTip)?.makeVisible()
            view?.findViewById<TextView>(R.id.tvFreightTip)?.text = warn
            view?.findViewById<TextView>(R.id.tvFreightRule)?.text = freightRule
            // Posted so the bottom bar has been laid out and has a real height; read earlier, its
            // height would be zero.
            view?.findViewById<LinearLayout>(R.id.llBottom)?.post {
                adjustBottomMargin()
            }
        }
        // Set again on every refresh, replacing the previous listener.
        view?.findViewById<RoundLinearLayout?>(R.id.llFreightRule)?.setOnClickListener {
            onFreightRuleClick(it)
        }
    }


    /**
     * Every error hides loading. Only an add error whose message contains 401 opens the login
     * screen.
     */
    override fun onApiError(apiName: String, msg: String?) {
        hideLoading()
        if (apiName == "shopCartASActionJoinSKU" && msg != null && msg.contains("401")) {
            startActivity(Intent(_mActivity, LoginActivity::class.java))
        }
    }


    /**
     * Re-checks the order with the coupon and pick point the fragment was opened with, after a
     * successful add in checked-order mode.
     */
    private fun submitCheckOrder() {
        val params = ArrayMap<String, Any?>()
        params["shopId"] = AppConfig.getShopId()
        params["userId"] = "1"
        params["couponNo"] = useCouponId
        params["isCheckCoupon"] = true
        params["selfSufficient"] = false
        params["orderType"] = 0
        params["longitude"] = AppConfig.getLongitude()
        params["latitude"] = AppConfig.getLatitude()
        params["logisticType"] = "2"
        params["pickPointId"] = pickPointId

        val cu = ApiClient.getInstance().create(OrderService::class.java).checkOrderInfo(params)

        // Loading is hidden here rather than right after the add, so it stays up until the new
        // totals arrive.
        cu.subscribeStringResult(
            { result ->
                hideLoading()
                result?.let {
                    val response = JsonUtils.DEFAULT.fromJson<CheckDataInfoResponse>(result, CheckDataInfoResponse::class.java)
                    // On this code the new result is posted as a MakeUpCheckOrderEvent for other
                    // listeners, stored, and drawn. Any other code only shows the server message.
                    if (response.returnCode == 200000) {
                        AppEventBus.instance.post(MakeUpCheckOrderEvent(response.dataInfo))
                        checkDataInfo = response.dataInfo
                        updateSummaryViews()
                    } else {
                        ToastHelper.show(response.message)
                    }
                }
            }, {
            it?.let {
                hideLoading()
                ToastHelper.show(it)
            }
        }, compositeDisposable)
    }


    /**
     * 加载搭单商品页面
     */
    private fun loadFreightMakeUp() {
        // Shows the placeholder's loading state until one of the callbacks below replaces it.
        view?.findViewById<PlaceholderView>(R.id.placeholderView)?.showLoading()
        val map = ArrayMap<String, String>()
        map["shopId"] = AppConfig.getShopId()
        map["focusName"] = "all"
        val cu = ApiClient.getInstance().create(OrderService::class.java).queryFreightCollectPage(map)
            .subscribeOn(RxSchedulers.io())
            .observeOn(MainScheduler.mainThread())
        cu.subscribe(object : BroadcastCallback<List<FreightMakeUp>?>(compositeDisposable) {
            override fun onFailure(code: Int, msg: String?) {
                // Code 404001 is treated as no data and shows the empty state without a toast; any
                // other failure shows the error state and the message.
                if (code == 404001) {
                    this@FreightMakeUpFragment.view?.findViewById<PlaceholderView>(R.id.placeholderView)?.showEmpty()
                } else {
                    this@FreightMakeUpFragment.view?.findViewById<PlaceholderView>(R.id.placeholderView)?.showError()
                    ToastHelper.show(msg)
                }
            }

            override fun onMessage(msg: String?) {}
            override fun onSuccess(result: List<FreightMakeUp>?) {
                // Cleared before the result is checked, so an empty or null result also drops the
                // previously loaded items from this list.
                productList?.clear()
                if (result != null) {
                    if (result.isEmpty()) {
                        this@FreightMakeUpFragment.view?.findViewById<PlaceholderView>(R.id.placeholderView)?.showEmpty(emptyValue = getString(R.string.no_add_on_item))
                    } else {
                        // Groups are flattened in order, and groups with null or empty products
                        // are skipped. For example, groups of 3, 0 and 2 products give a grid of
                        // 5.
                        result.forEach {
                            if (it.products != null && it.products.isNotEmpty()) {
                                productList?.addAll(it.products)
                            }
                        }
                        adapter?.setList(productList)
                        this@FreightMakeUpFragment.view?.findViewById<PlaceholderView?>(R.id.placeholderView)?.hideAll()
                    }
                } else {
                    // A null result, unlike an empty one, is shown as an error.
                    this@FreightMakeUpFragment.view?.findViewById<PlaceholderView>(R.id.placeholderView)?.showError()
                }
            }
        })
    }

    /**
     * Handles CartPresenter answers by action type. A null result returns at once and leaves
     * loading as it is.
     */
    override fun onApiResult(result: String?, actionType: String) {
        if (result == null) return
        if (actionType == "shopCartASActionJoinSKU") {
            // The text is parsed again for each field read. returnCode is compared as a string, so
            // a numeric 200000 in the JSON also matches.
            if (JSONObject(result).optString("returnCode") == "200000") {
                skuDialog?.dismiss()
                val intent = Intent()
                if (!TextUtils.isEmpty(JSONObject(result).optString("message"))) {
                    ToastHelper.show(_mActivity, JSONObject(result).optString("message"))
                }
                // The animation runs from the tapped card to the cart area, and the broadcast
                // waits for its end. The summary refresh below starts at once without waiting.
                CartAnimator.animateToCart(_mActivity, flyImage, view?.findViewById<LinearLayout>(R.id.llCart)) {
                    openShopCartAfterAnimation(intent, result, it)
                }

                if (fromPaymentSummary) {
                    // Summary mode has no order to re-check, so the cart is read instead, and its
                    // answer arrives under shopCartDetails below.
                    cartPresenter.getCartProducts("", "shopCartDetails")
                } else {
                    submitCheckOrder()
                }
            } else {
                hideLoading()
                if (!TextUtils.isEmpty(JSONObject(result).optString("message"))) {
                    ToastHelper.show(activity, JSONObject(result).optString("message"))
                }
            }
        } else {
            if (actionType == "shopCartDetails") {
                hideLoading()
                val obj = JsonUtils.DEFAULT.fromJson<ShopCartModel>(result, ShopCartModel::class.java)
                if (obj.returnCode == 200000) {
                    // Here the tip follows the cart's isFreight flag, and its text is updated only
                    // when freight info is present.
                    view?.findViewById<LinearLayout>(R.id.llFreightTip)?.toggleVisible(obj.dataInfo?.isFreight() == "1")
                    obj.dataInfo?.freightInfo?.let {
                        view?.findViewById<TextView>(R.id.tvFreightTip)?.text = it.warn
                    }

                    // Shows the cart's total and discounted total, using a different label string
                    // from updateSummaryViews for the discount line.
                    view?.findViewById<TickerView>(R.id.tvTotalPriceMoney)?.text = PriceFormatter.format(obj.dataInfo?.totalMoney?.toDouble().toString()).toString()
                    view?.findViewById<TextView>(R.id.tvDiscountPrice)?.text = getString(R.string.shop_car_hint_five) + " " + PriceFormatter.format(obj.dataInfo?.discountTotalMoney?.toDouble().toString())
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Keeps the base grid spacing and adds a 10 dp top gap above the first two adapter positions.
     */
    class MakeUpSpacingDecoration(space: Int) : StaggeredGridDividerDecoration(space) {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // Views without an adapter position, such as ones being removed, get no extra gap.
            val position = parent.getChildAdapterPosition(view)
            if (position == 0 || position == 1) {
                outRect.top = DensityUtils.dp2px(10f)
            }
        }
    }
}
