/*
 * Shows the outcome of a payment for one order: it reads the order number, status and amount from
 * the fragment arguments, then confirms them with a payOrder request sent 2000 ms later and
 * redraws the header. The header is inflated once and added as the header of the recommendation
 * grid adapter, so it scrolls with the products. Order fields such as orderStatus, payType,
 * foremanPhone, logisticType and orderId are written by fetchOrderItems and read by
 * refreshStatusView and the click handlers. The label on optButton decides what a click on it
 * does. The CartActionView callbacks handle SKU selection and the results of add-to-cart calls for
 * the recommended products.
 */
package unnamed

import android.content.Intent
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.util.ArrayMap
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.appsflyer.AppsFlyerLib
import com.blankj.utilcode.util.LogUtils
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.Response as BaseCommon
import com.bravovel.freshstore.bean.PayOrderResult
import com.bravovel.freshstore.bean.PayOrderResultBean
import com.bravovel.freshstore.bean.PayResultBean
import com.bravovel.freshstore.bean.ProductCanBuyBean
import com.bravovel.freshstore.bean.ProductCart
import com.bravovel.freshstore.bean.ProductListDTOs
import com.bravovel.freshstore.bean.RecommendModel
import com.bravovel.freshstore.bean.Response
import com.bravovel.freshstore.bean.SkuSpecifications
import com.bravovel.freshstore.bean.Skus
import com.bravovel.freshstore.bean.OrderItem
import com.bravovel.freshstore.bean.Response as BaseBean
import com.bravovel.freshstore.cview.PlaceholderView
import com.bravovel.freshstore.cview.TitleBarView
import com.bravovel.freshstore.lib.base.entities.QueryPromotionWhenEnterShopResult
import com.bravovel.freshstore.login.LoginActivity
import com.bravovel.freshstore.widget.round.RoundConstraintLayout
import com.bravovel.freshstore.widget.round.RoundTextView
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI

import org.json.JSONObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import unnamed.CartView as CartActionView
import unnamed.ToastHelper as ToastUtils2
import unnamed.JsonUtils as JsonParser
import unnamed.PriceFormatter as PriceUtils
import unnamed.ProductListAdapter as ProductAdapter
import unnamed.CommodityDetailFragment as CommodityDetailFragment2
import unnamed.LayoutManagers.createStaggeredGridLayoutManager

/**
 * Registered under this route path, so it can be opened by path with arguments such as "orderNo",
 * "outTradeNo", "status" and "paymentAmount".
 */
@Route(path = "/main/order/payResult")
class PayResultFragment : BaseFragment(), CartActionView {

    /**
     * Created empty in initView and filled by loadRecommendations; headerView is its header row.
     */
    private var goodsAdapter: ProductAdapter? = null
    /**
     * Starts as the "orderNo" argument, or "outTradeNo" when that is empty. It is replaced by
     * data.externalId after a successful payOrder response, so later displays, pay-again and
     * analytics use the server's id.
     */
    private var orderNo: String? = null
    /**
     * Starts as the "status" argument and is overwritten by every parsed payOrder response, even
     * an unsuccessful one. Only "SUCCESS" and "completed" count as paid.
     */
    private var orderStatus: String? = null
    /**
     * Null until a successful payOrder response arrives, so dialing before then passes null to
     * dialPhone.
     */
    private var foremanPhone: String? = null
    /**
     * Filled only by loadPayResult and dialed from the title bar's right action.
     */
    private var customerServicePhone: String? = null
    /**
     * 0 takes the branch marked cash on delivery (货到付款) in refreshStatusView. Before payOrder
     * answers it stays 0 by default.
     */
    private var payType: Int = 0
    private var paymentAmount: String? = null
    /**
     * Inflated in initView with no parent; every header lookup goes through it, so it is null
     * before initView.
     */
    private var headerView: View? = null
    /**
     * Built at field initialisation with this fragment and used only to show the promotion popup.
     */
    private var presenter = HomePopupController(this)
    private var cartHelper: CartPresenter? = null
    /**
     * Kept in a field so that onApiResult can dismiss it after a successful add-to-cart.
     */
    private var skuDialog: SkuSelectDialog? = null
    /**
     * payTypeTv shows the first or only order's payment type; payTypeTv2 shows the second
     * sub-order's.
     */
    private var payTypeTv: TextView? = null
    private var payTypeTv2: TextView? = null

    /**
     * titleHintTv is shown only while recommendations exist; linkMitraTv is made visible once the
     * order counts as paid and dials foremanPhone.
     */
    private var titleHintTv: TextView? = null
    private var linkMitraTv: TextView? = null

    /**
     * 1 and 2 are the only values the check-order button routes on. With the default 0 and no
     * second info block, a click navigates nowhere.
     */
    private var logisticType = 0
    /**
     * Set true once payOrderChildRes is non-empty and never reset.
     */
    private var hasMultiOrder = false
    private var orderId = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_order_pay_result
    }

    /**
     * A new dialog is built on every call, even when it is not shown. If the SKU has no name, the
     * item is added straight to the cart with quantity 1 and the given resourceId. Otherwise the
     * dialog opens, and its add-to-cart uses the chosen quantity with an empty resource id.
     */
    override fun onSkuAction(
        sku: SkuSpecifications, skuId: String?, cartSource: String?, actionType: String, resourceId: String,
        extraId: String?, extraType: String?
    ) {
        skuDialog = SkuSelectDialog(sku, skuId, source = PayResultFragment::class.java.simpleName)
        skuDialog?.setOnButtonClickListener(object : SkuSelectDialog.OnButtonClickListener {
            override fun onBuyNow(
                list: ArrayList<ProductCanBuyBean>,
                deliveryEndTime: String
            ) {
                // Buy-now skips the cart and opens order confirmation with the selected buyable
                // items and delivery end time.
                var fragment = ConfirmOrderFragment.newInstanceWithDisplayType("AdvanceSaleFragment", list, deliveryEndTime)
                startFragment(fragment)
            }

            override fun onAddToCart(skus: Skus, quantity: Int) {
                cartHelper?.addSkuToCart(
                    skus.skuId,
                    cartSource,
                    quantity,
                    actionType,
                    "",
                    extraId,
                    extraType,
                    _mActivity
                )
            }
        })
        if(TextUtils.isEmpty(sku.name)){
            cartHelper?.addSkuToCart(
                skuId,
                cartSource,
                1,
                actionType,
                resourceId,
                extraId,
                extraType,
                _mActivity
            )
        }else{
            skuDialog?.showDialog(childFragmentManager)
        }
    }

    /**
     * Matches substrings of the message. For example, "HTTP 401" opens login and "HTTP 500" shows
     * the server-busy toast. Any other error is dropped silently.
     */
    override fun onApiError(apiName: String, message: String?) {
        if(message?.contains("401")==true){
            startActivity(Intent(_mActivity, LoginActivity::class.java))
        }else if(message?.contains("500")==true){
            ToastUtils2.show(_mActivity, getString(R.string.sailors_shop_common_server_busy))
        }
    }

    /**
     * Parses the body again for each field read. A body that is not JSON throws, and the catch
     * only prints it.
     */
    override fun onApiResult(s: String?, actionType: String) {
        if(null==s){
            return
        }
        try{
            // On return code "200000", the dialog is closed and the new cart count is broadcast.
            // Any code other than "200000" or "401" toasts the message, which may be empty.
            if(JSONObject(s).optString("returnCode")=="200000"){//加入购物车成功
                skuDialog?.dismiss()
                if(!TextUtils.isEmpty(JSONObject(s).optString("message")))
                    ToastUtils2.show(_mActivity, JSONObject(s).optString("message"))
                val intent = Intent()
                // optString falls back to "0" only when "dataInfo" is absent; a present value of
                // any JSON type is sent as its string form.
                intent.putExtra("CARTCOUNT", JSONObject(s).optString("dataInfo", "0"))
                RxBus.getInstance().post(intent)
            }else if(JSONObject(s).optString("returnCode") == "401"){
                startActivity(Intent(_mActivity, LoginActivity::class.java))
            }else{
                ToastUtils2.show(_mActivity, JSONObject(s).optString("message"))
            }
        }catch (e: java.lang.Exception){
            e.printStackTrace()
        }
    }

    /**
     * Needs jumpKeyword to occur inside guidelines. Only its first occurrence becomes a clickable,
     * underlined, bold link that dials foremanPhone.
     */
    private fun createGuidelineSpan(guidelines: String, jumpKeyword: String): SpannableStringBuilder {
        val span = SpannableStringBuilder()
        span.append(guidelines)
        val index = span.indexOf(jumpKeyword)
        span.setSpan(object : ClickableSpan() {

            override fun onClick(widget: View) {
                dialPhone(context, foremanPhone)

                val properties = JSONObject()
                // is_cod is 1 when payType is 0 or below. For example, payType 0 gives 1 and
                // payType 2 gives 0.
                properties.put("is_cod", if (payType > 0) 0 else 1)
                SensorsDataAPI.sharedInstance().track("remindMitraReceiveOrderClick", properties)

            }

            // Does not call super, so the link keeps the text's own color and only the underline
            // is added.
            override fun updateDrawState(ds: TextPaint) {
                // 设置下划线
                ds.isUnderlineText = true
            }
        }, index, index + jumpKeyword.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        //加粗
        span.setSpan(StyleSpan(Typeface.BOLD), index, index + jumpKeyword.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        return span
    }

    /**
     * Runs at once from initView, while fetchOrderItems waits 2000 ms, so the service phone and
     * guidelines usually arrive before the order details. An empty orderNo is sent as "".
     */
    private fun loadPayResult() {
        val observable = ApiClient.getInstance().create(OrderService::class.java).getPayResult(orderNo ?: "")
        subscribeStringResult(observable, {
            it?.let {
                try {
                    val payResult = JsonParser.fromJson(it, PayResultBean::class.java)

                    payResult.dataInfo?.let { dataInfo ->
                        customerServicePhone = dataInfo.customerServicePhoneNumber

                        // The right title-bar icon appears only when a service number exists; the
                        // click handler set in initView dials whatever value is current.
                        if (StringUtils2.isNotEmpty(dataInfo.customerServicePhoneNumber)) {
                            getView()?.findViewById<TitleBarView>(R.id.tbv_title)
                                ?.setImageViewRightValue(DeviceUtils.getDrawable(R.drawable.ic_link_service))
                        }

                        val guidelinesView = headerView?.findViewById<RoundTextView>(R.id.tvIntroduce)
                        // Without LinkMovementMethod the TextView would not pass touches to the
                        // ClickableSpan, and the keyword would not respond.
                        guidelinesView?.movementMethod = LinkMovementMethod.getInstance()          //只有该行代码响应超链接的点击事件
                        // A transparent highlight hides the default tint that appears while the
                        // link is pressed.
                        guidelinesView?.highlightColor =
                            _mActivity!!.resources.getColor(R.color.transparent)
                        guidelinesView?.text = createGuidelineSpan(dataInfo.guidelines, dataInfo.jumpKeyword)
                        guidelinesView?.let { ViewUtils.toggleVisible(it, true) }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }, {
            // A network failure here also shows the error placeholder, whose retry calls
            // fetchOrderItems, not this method.
            getView()?.findViewById<PlaceholderView>(R.id.placeholderView)?.showError()
            showToastResource(this, R.string.sailors_shop_common_net_connect_fail)
        }, compositeDisposable)
    }

    /**
     * Posts the request after a 2000 ms delay, both on first load and on each placeholder retry. A
     * successful response fills the order fields and header, handles sub-orders, offers the
     * self-delivery dialog, logs the purchase and then loads the promotion. Parse or data errors
     * show the error placeholder.
     */
    private fun fetchOrderItems() {
        ConditionUtils.postDelayedWithHandle(2000) {
            val args = ArrayMap<String, Any?>()
            args["orderSource"] = 2
            args["orderNo"] = orderNo
            val observable = ApiClient.getInstance().create(OrderService::class.java).payOrder(args)
            subscribeStringResult(observable, {
                it?.let {
                    try {
                        val response: Response<*> = JsonParser.fromJson(it, PayOrderResultBean::class.java)
                        // A missing or differently typed dataInfo makes this cast throw; the catch
                        // below then shows the error placeholder.
                        val data = response.dataInfo as PayOrderResult
                        // The status is stored before the success check, so a failed response
                        // still changes what refreshStatusView would show later.
                        orderStatus = data.status
                        if (response.isSuccess == true) {
                            orderId = data.orderId
                            logisticType = data.logisticType
                            paymentAmount = data.paymentAmount
                            payType = data.payType
                            foremanPhone = data.foremanPhoneNumber
                            // From here on orderNo holds the server's external id, which the
                            // header texts below display.
                            orderNo = data.externalId


                            headerView?.findViewById<TextView>(R.id.paymentAmountTv)?.text = PriceUtils.format(paymentAmount)

                            // The label is built from the parent order's payType and is also sent
                            // as af_content, even if two sub-orders later overwrite the visible
                            // label.
                            val payTypeStr = NumberUtils.paymentTypeName(payType.toString())
                            payTypeTv?.text = getString(R.string.sailors_shop_order_pay_type) + payTypeStr
                            // An empty payment-type name hides the line instead of showing only
                            // the prefix.
                            ViewUtils2.setVisible(payTypeTv, StringUtils2.isNotEmpty(payTypeStr))

                            headerView?.findViewById<TextView>(R.id.orderNoTv)?.text = getString(R.string.sailors_shop_order_pay_no) + ":" + orderNo

                            // Called after payType and orderStatus are assigned, because it reads
                            // both.
                            refreshStatusView()
                            // 订单消息
                            val deliveryModeTv = getView()!!.findViewById<TextView>(R.id.tvLogisticType)
                            // logisticType 1 shows self-delivery; every other value shows express
                            // delivery.
                            deliveryModeTv.text = getString(if (data.logisticType == 1) R.string.confirm_order_self_delivery else R.string.confirm_order_express_delivery)
                            headerView?.findViewById<TextView>(R.id.tvOrderNumber)?.text = getString(R.string.sailors_shop_order_pay_no) + ":" + orderNo

                            //是否需要显示多订单信息
                            val subOrderInfoList = data.payOrderChildRes
                            if (null != subOrderInfoList && subOrderInfoList.isNotEmpty()) {
                                hasMultiOrder = true
                                // With one child, only the displayed order number switches to the
                                // child's externalId; orderNo keeps the parent's.
                                if (subOrderInfoList.size == 1) {
                                    val subOrder = subOrderInfoList.getOrNull(0)
                                    subOrder?.let {
                                        headerView?.findViewById<TextView>(R.id.tvOrderNumber)?.text = getString(R.string.sailors_shop_order_pay_no) + ":" + it.externalId
                                    }
                                }

                                // With exactly two children, the second info block appears. Child
                                // 1 overwrites the primary delivery mode, pay type, amount, number
                                // and state views, and child 2 fills the "2" views. Three or more
                                // children only set hasMultiOrder.
                                if (subOrderInfoList.size == 2) {
                                    val llInfo2 = getView()!!.findViewById<RoundConstraintLayout>(R.id.llInfo2)
                                    ViewUtils.makeVisible(llInfo2)

                                    val subOrderInfo1 = subOrderInfoList.getOrNull(0)
                                    subOrderInfo1?.let {
                                        deliveryModeTv.text = getString(if (it.logisticType == 1) R.string.confirm_order_self_delivery else R.string.confirm_order_express_delivery)

                                        val payTypeStr1 = NumberUtils.paymentTypeName(it.payType.toString())
                                        payTypeTv?.text = getString(R.string.sailors_shop_order_pay_type) + payTypeStr1

                                        headerView?.findViewById<TextView>(R.id.paymentAmountTv)?.text = PriceUtils.format(it.paymentAmount)
                                        headerView?.findViewById<TextView>(R.id.tvOrderNumber)?.text = getString(R.string.sailors_shop_order_pay_no) + ":" + it.externalId

                                        val orderStateTv = headerView?.findViewById<TextView>(R.id.orderStateTv)
                                        // Sub-order state uses only payType (0 means reserve
                                        // success, colored dark primary; anything else means pay
                                        // success, colored orange). It ignores orderStatus and
                                        // leaves the state icon unchanged.
                                        if (it.payType == 0) {
                                            orderStateTv?.text = getString(R.string.sailors_shop_order_pay_reserve_success)
                                            orderStateTv?.setTextColor(DeviceUtils.getColor(R.color.colorPrimaryDark))
                                        } else {
                                            orderStateTv?.text = getString(R.string.sailors_shop_order_pay_success)
                                            orderStateTv?.setTextColor(DeviceUtils.getColor(R.color.color_F7822E))
                                        }
                                    }

                                    val subOrderInfo2 = subOrderInfoList.getOrNull(1)
                                    subOrderInfo2?.let {
                                        val deliveryModeTv2 = getView()!!.findViewById<TextView>(R.id.tvLogisticType2)
                                        deliveryModeTv2.text = getString(if (it.logisticType == 1) R.string.confirm_order_self_delivery else R.string.confirm_order_express_delivery)

                                        val payTypeStr2 = NumberUtils.paymentTypeName(it.payType.toString())
                                        payTypeTv2?.text = getString(R.string.sailors_shop_order_pay_type) + payTypeStr2

                                        headerView?.findViewById<TextView>(R.id.paymentAmountTv2)?.text = PriceUtils.format(it.paymentAmount)
                                        headerView?.findViewById<TextView>(R.id.tvOrderNumber2)?.text = getString(R.string.sailors_shop_order_pay_no) + ":" + it.externalId

                                        val orderStateTv2 = headerView?.findViewById<TextView>(R.id.orderStateTv2)
                                        if (it.payType == 0) {
                                            orderStateTv2?.text = getString(R.string.sailors_shop_order_pay_reserve_success)
                                            orderStateTv2?.setTextColor(DeviceUtils.getColor(R.color.colorPrimaryDark))
                                        } else {
                                            orderStateTv2?.text = getString(R.string.sailors_shop_order_pay_success)
                                            orderStateTv2?.setTextColor(DeviceUtils.getColor(R.color.color_F7822E))
                                        }
                                    }
                                }
                            }

                            // The loading or error placeholder is removed only after a successful
                            // response has been drawn.
                            getView()?.findViewById<PlaceholderView>(R.id.placeholderView)?.hideAll()

                            //order success show only selft delevier commoditys dialog
                            //判断是否支付成功
                            if (orderStatus == "SUCCESS" || orderStatus == "completed") {
                                val localOrderItemList = data.localOrderItemList
                                if (localOrderItemList != null && !localOrderItemList.isEmpty()) {
                                    val title = getString(R.string.confirm_order_only_selft_delivery_commodity_whether_to_create_order)
                                    // Shown only for a paid order that has local items. Cancelling
                                    // does nothing; confirming starts a new order for those items.
                                    OrderItemsDialog(_mActivity, title, ArrayList<OrderItem>(), localOrderItemList, true)
                                            .setOnCancelListener {

                                            }
                                            .setOnConfirmListener{
                                                // Each OrderItem is turned into a ProductCart by a
                                                // JSON round-trip, so only fields whose JSON names
                                                // match are carried over.
                                                val productParamList = ArrayList<ProductCart>()
                                                for (orderItem in localOrderItemList) {
                                                    productParamList.add(JsonParser.fromJson(JsonParser.toJson(orderItem), ProductCart::class.java))
                                                }

                                                // startFragmentWithPop leaves this result screen as
                                                // it opens confirmation, so back does not return
                                                // here.
                                                startFragmentWithPop(ConfirmOrderFragment.newInstance(productParamList))
                                            }
                                            .show()
                                }
                            }

                            val customParams = HashMap<String, Any?>()
                            // toString on a null value gives the text "null", and the same holds
                            // for orderNo below.
                            customParams["af_price"] = data.paymentAmount.toString()
                            customParams["af_content"] = payTypeStr
                            customParams["af_order_id"] = orderNo.toString()

                            AppsFlyerLib.getInstance().logEvent(DeviceUtils.getContext(), "af_purchase", customParams)

                            // The promotion popup is requested only after a successful payOrder
                            // response.
                            loadPromotionInfo()
                        } else {
                            getView()?.findViewById<PlaceholderView>(R.id.placeholderView)?.showError()
                            showToastIfNotBlank(this, response.message)
                        }
                    } catch (e: Exception) {
                        getView()?.findViewById<PlaceholderView>(R.id.placeholderView)?.showError()
                        e.printStackTrace()
                    }
                }
            }, {
                getView()?.findViewById<PlaceholderView>(R.id.placeholderView)?.showError()
                showToastResource(this, R.string.sailors_shop_common_net_connect_fail)
            }, compositeDisposable)
        }
    }

    /**
     * Looks up an order by its external id and switches the placeholder on isSuccess. The server
     * message is toasted in both cases, while a network failure only toasts.
     */
    private fun queryOrderStatus(orderNo: String) {
        val observable = ApiClient.getInstance().create(OrderService::class.java).getPayOrderByExternalId(orderNo)
        subscribeStringResult(observable, {
            it?.let {
                try {
                    val response = JsonParser.fromJson(it, BaseCommon::class.java)
                    if (response.isSuccess == true) {
                        getView()?.findViewById<PlaceholderView>(R.id.placeholderView)?.hideAll()
                    } else {
                        getView()?.findViewById<PlaceholderView>(R.id.placeholderView)?.showError()
                    }
                    showToastIfNotBlank(this, response.message)
                } catch (e: Exception) {
                    getView()?.findViewById<PlaceholderView>(R.id.placeholderView)?.showError()
                    e.printStackTrace()
                }
            }
        }, {
            showToastResource(this, R.string.sailors_shop_common_net_connect_fail)
        }, compositeDisposable)
    }

    /**
     * Requests promotion data with apiVersion "v3" on the IO scheduler and handles the result on
     * the main thread. The subscription is kept in compositeDisposable, and failures are only
     * logged.
     */
    private fun loadPromotionInfo() {
        val options = ArrayMap<String, Any>()
        options["apiVersion"] = "v3"
        val observable = ApiClient.getInstance()
                .create(HomeApi::class.java)
                .getPromotionInfo(options)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        compositeDisposable.add(observable.subscribe({response: BaseBean<QueryPromotionWhenEnterShopResult.DataInfo> ->
            if (response.isSuccess) {
                presenter.showPromotionPopup(response.dataInfo)
            }
        }) { throwable: Throwable -> LogUtils.d("===>$throwable") })
    }

    /**
     * Uses the shop and logistic type from global config, not from this order. The callback takes
     * compositeDisposable, errors are ignored, and the hint title shows only for a non-empty
     * product list.
     */
    private fun loadRecommendations() {
        val options = ArrayMap<String, String>()
        options["shopId"] = AppConfig.getShopId()
        options["logisticType"] = LogisticsConfig.getLogisticType().toString()
        val fetchRecommendObservable = ApiClient.getInstance()
                .create(HomeApi::class.java)
                .getRecommendList(options)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        fetchRecommendObservable.subscribe(object : BroadcastCallback<RecommendModel?>(compositeDisposable) {
            override fun onSuccess(result: RecommendModel?) {
                // The adapter receives the list cast to a mutable list; a null result passes null.
                goodsAdapter?.setItems(result?.productListDTOs as MutableList<ProductListDTOs?>?)
                ViewUtils2.setVisible(titleHintTv, result!=null && result.productListDTOs!=null && !result.productListDTOs!!.isEmpty())
            }

            override fun onError(errorMsg: String?) {}
        })
    }
    /**
     * The paid branch sets the button to "check your order"; any other status sets it to "pay
     * again". initView's click handler compares the button text against these strings, so changing
     * a label changes the action. linkMitraTv is only ever made visible here, never hidden again.
     */
    private fun refreshStatusView() {
        val orderStateTv = headerView?.findViewById<TextView>(R.id.orderStateTv)
        val stateIv = headerView?.findViewById<ImageView>(R.id.stateIv)
        val optButton = headerView?.findViewById<RoundTextView>(R.id.optButton)
        // 支付成功
        if (orderStatus == "SUCCESS" || orderStatus == "completed") {
            linkMitraTv?.let { ViewUtils.makeVisible(it) }
            optButton?.text = getString(R.string.sailors_shop_order_check_your_order)
            optButton?.delegate?.setBackgroundColor(DeviceUtils.getColor(R.color.colorPrimaryDark))

            // For example, status "completed" with payType 3 shows the success icon and text in
            // orange, while payType 0 shows the COD icon and reserve text in dark primary.
            if (payType == 0) {
                // 货到付款
                stateIv?.setImageResource(R.drawable.app_order_pay_success_cod)
                orderStateTv?.text = getString(R.string.sailors_shop_order_pay_reserve_success)
                orderStateTv?.setTextColor(DeviceUtils.getColor(R.color.colorPrimaryDark))
            } else {
                orderStateTv?.text = getString(R.string.sailors_shop_order_pay_success)
                stateIv?.setImageResource(R.drawable.app_order_pay_success)
                orderStateTv?.setTextColor(DeviceUtils.getColor(R.color.color_F7822E))
            }
        } else {
            orderStateTv?.text = getString(R.string.sailors_shop_order_pay_fail)
            stateIv?.setImageResource(R.drawable.app_order_pay_fail)
            optButton?.text = getString(R.string.sailors_shop_order_pay_again)
            optButton?.delegate?.setBackgroundColor(DeviceUtils.getColor(R.color.color_F7822E))
        }
    }

    /**
     * The order matters: arguments are read before the three loads start, and the header is
     * inflated and attached before any response can write to it. The final refreshStatusView draws
     * the argument status before the server confirms it.
     */
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        val placeholderView = requireView().findViewById<PlaceholderView>(R.id.placeholderView)
        placeholderView?.showLoading()
        // Retry repeats only the delayed payOrder request.
        placeholderView?.setOnPlaceholderListener {
            fetchOrderItems()
        }
        requireView().findViewById<TitleBarView>(R.id.tbv_title)
            .setOnRightClickListener {
                dialPhone(context, customerServicePhone)
            }
        cartHelper = CartPresenter(this, compositeDisposable)
        goodsAdapter = ProductAdapter(emptyList(), arrayOf())
        orderNo = arguments?.getString("orderNo")
        orderStatus = arguments?.getString("status")
        // Falls back to "outTradeNo" when "orderNo" is null or empty.
        orderNo = if (StringUtils2.isEmptyOrNull(orderNo)) {
            arguments?.getString("outTradeNo")
        } else {
            orderNo
        }
        paymentAmount = arguments?.getString("paymentAmount")
        // Inflated without a parent because the adapter attaches it as a header row below.
        headerView = layoutInflater.inflate(R.layout.head_order_pay_result, null)
        val optButton = headerView?.findViewById<TextView>(R.id.optButton)
        titleHintTv = headerView?.findViewById(R.id.titleHintTv)
        linkMitraTv = headerView?.findViewById(R.id.linkMitraTv)
        // Assigning flags replaces every paint flag with underline only, which clears
        // anti-aliasing; the next line turns it back on.
        linkMitraTv?.paint?.flags = Paint.UNDERLINE_TEXT_FLAG //下划线;

        linkMitraTv?.paint?.isAntiAlias = true //抗锯齿;
        linkMitraTv?.setOnClickListener(View.OnClickListener {
            dialPhone(context, foremanPhone)
            val properties = JSONObject()
            properties.put("button_type", 2)
            SensorsDataAPI.sharedInstance().track("orderSuccessPageBtnClick", properties)
        })
        // Two sub-orders (info block visible) open the order tab. logisticType 1 opens the tab for
        // multi-orders and the detail page otherwise, and logisticType 2 opens the detail page.
        // Pay-again starts payment method selection with the current orderNo and amount.
        optButton?.setOnClickListener {
            val btnText = optButton.text.toString()
            if (btnText == getString(R.string.sailors_shop_order_check_your_order)) {
                val llInfo2 = requireView().findViewById<RoundConstraintLayout>(R.id.llInfo2)
                if (llInfo2.visibility == View.VISIBLE) {
                    startFragmentWithPop(TabFragmentFactory.create(2))
                } else {
                    if (logisticType == 1) {
                        if (hasMultiOrder) {
                            startFragmentWithPop(TabFragmentFactory.create(2))
                        } else {
                            startFragmentWithPop(OrderDetailFragment.newInstance(orderId))
                        }
                    }
                    if (logisticType == 2) {
                        startFragmentWithPop(OrderDetailFragment.newInstance(orderId))
                    }
                }
                // button_type is 0 for check-order, 1 for the shop link and 2 for the foreman
                // link.
                val properties = JSONObject()
                properties.put("button_type", 0)
                SensorsDataAPI.sharedInstance().track("orderSuccessPageBtnClick", properties)
            } else if (btnText == getString(R.string.sailors_shop_order_pay_again)) {
                val helper = PaymentHelper(this, orderNo, paymentAmount)
                helper.requestPayMethods(1)
                val properties = JSONObject()
                properties.put("order_id", orderNo)
                SensorsDataAPI.sharedInstance().track("payAgainClick", properties)
            }
        }
        val goodsList = requireView().findViewById<RecyclerView>(R.id.goodsList)
        goodsList.setLayoutManager(createStaggeredGridLayoutManager())
        headerView?.findViewById<TextView>(R.id.paymentAmountTv)
                ?.text = PriceUtils.format(paymentAmount)
        headerView?.findViewById<TextView>(R.id.orderNoTv)?.text =
            getString(R.string.sailors_shop_order_pay_no) + ":" + orderNo
        // Posts a "HomeFragment" intent on RxBus before going back, so a listener elsewhere can
        // switch to the home tab.
        headerView?.findViewById<TextView>(R.id.shopTv)?.setOnClickListener {
            val properties = JSONObject()
            properties.put("button_type", 1)
            SensorsDataAPI.sharedInstance().track("orderSuccessPageBtnClick", properties)
            val intent = Intent()
            intent.putExtra("HomeFragment", "HomeFragment")
            RxBus.getInstance().post(intent)
            _mActivity!!.onBackPressed()
        }
        payTypeTv = headerView?.findViewById<TextView>(R.id.payTypeTv)
        payTypeTv2 = headerView?.findViewById<TextView>(R.id.payTypeTv2)
        // The 7 dp gap is applied between items of the staggered grid.
        val spacing = DensityUtils.dpToPx(7f)
        goodsList.addItemDecoration(StaggeredGridDividerDecoration(spacing))
        goodsList.adapter = goodsAdapter
        headerView?.let { goodsAdapter?.addHeaderView(it) }
        // The payOrder request starts 2000 ms later, while recommendations and the pay result are
        // requested at once.
        fetchOrderItems()
        loadRecommendations()
        loadPayResult()
        // The clicked position indexes getItems() directly, and the item is cast to
        // ProductListDTOs before its id opens the product detail.
        goodsAdapter?.setOnItemClickListener { adapter, view, position ->
            val item = goodsAdapter?.getItems()?.get(position) as ProductListDTOs
            startFragment(CommodityDetailFragment2.newInstance(item.id, "4"))
        }
        goodsAdapter?.setAdvListener { type, imageView ->
            cartHelper?.addItemToCart(type, this)
        }
        // Adds one unit of the SKU for the current shop and device, passing the item's resourceId.
        goodsAdapter?.setItemListener { advId, skuId, resourceId, imageView ->
            cartHelper?.addSkuWithAction(
                AppConfig.deviceIdFallback,
                skuId,
                AppConfig.getShopId(),
                1,
                "shopCartASActionJoinSKU",
                "",
                "0",
                resourceId,
                _mActivity
            )
        }
        // At this point payType is still 0, so a paid "status" argument first shows the
        // cash-on-delivery styling until payOrder supplies the real payType.
        refreshStatusView()
    }

    /**
     * Adds nothing beyond the base class.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
