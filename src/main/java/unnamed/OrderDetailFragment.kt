/*
 * Shows the details of a single order and runs the actions the user can take on it. On every
 * visibility fetchOrderInfo asks the server for the order, and bindOrderInfo writes it into the
 * views and stores it in orderInfo and pickPointId for the click handlers. The bottom buttons go
 * through onClick, which picks an action by the button's current text, so the labels set per
 * status in bindOrderInfo decide what each tap does. Cancelling is a round trip: the presenter
 * loads reasons, onSuccess with tag "getCancelReasons" opens showCancelDialog, the confirmed
 * choice goes back to the presenter, and onSuccess with tag "cancelOrder" posts an Intent on RxBus
 * and pops the screen.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.CanBuyBean
import com.bravovel.freshstore.bean.CancelBean
import com.bravovel.freshstore.bean.CancelOrder
import com.bravovel.freshstore.bean.CancelOrderItem
import com.bravovel.freshstore.bean.OrderColonelData
import com.bravovel.freshstore.bean.OrderInfo
import com.bravovel.freshstore.bean.OrderInfoData
import com.bravovel.freshstore.data.DialogButBean
import com.bravovel.freshstore.main.shopcart.ShopCartFragment
import com.bravovel.freshstore.widget.MaxHeightRecyclerView
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.blankj.utilcode.util.PhoneUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_order_details.*
import org.json.JSONObject
import java.util.ArrayList

/**
 * Receives presenter results through QueryCallback, where the tag passed with each request picks
 * the branch, and handles its own button taps as the View.OnClickListener.
 */
class OrderDetailFragment : BaseFragment(), QueryCallback, View.OnClickListener {
    /**
     * Set by newInstance or restored from saved state; fetchOrderInfo sends an empty string while
     * it is null.
     */
    private var orderId: String? = null
    /**
     * One-shot flag: bindOrderInfo clears it before calling payNow, so later refreshes of the same
     * screen do not reopen payment.
     */
    private var toPay = false
    /**
     * Copied from each bound order and passed to getColonelInfo when the contact button is tapped.
     */
    private var pickPointId: String? = null
    private var presenter: OrderListPresenter? = null
    /**
     * Null until the first successful fetch, so handlers that read it do nothing or pass null
     * values before then.
     */
    private var orderInfo: OrderInfo? = null
    private var orderAdapter: OrderRefundGoodsAdapter? = null

    //支付剩余时间
    private var payCountdown: Long = 0
    /**
     * Disposed at the start of each non-null bind, so a refresh does not leave two timers writing
     * to the same hint text.
     */
    private var countdownSubscription: Disposable? = null

    /**
     * Marks when the view was built; trackPushRemainTime measures time on screen from it.
     */
    private var startTime: Long = 0

    override fun getLayoutId(): Int = R.layout.fragment_order_details

    /**
     * A non-null bundle means the fragment was recreated, and the fields that newInstance set
     * directly are taken back from it.
     */
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        startTime = System.currentTimeMillis()
        savedInstanceState?.let {
            orderId = it.getString("orderId")
            toPay = it.getBoolean("toPay")
        }
        // Passing this as the callback routes the presenter's results to onSuccess and onFailure.
        presenter = OrderListPresenter(this, compositeDisposable)

        // These three views share onClick, which matches on text rather than view id.
        orderButton1?.setOnClickListener(this)
        orderButton2?.setOnClickListener(this)
        cancelOrderTv?.setOnClickListener(this)

        // The loading state stays until fetchOrderInfo reports success or error; tapping the
        // placeholder retries the fetch.
        placeholderView?.showLoading()
        placeholderView?.setOnPlaceholderListener {
            fetchOrderInfo()
        }

        ivNavigation?.setOnClickListener { v ->
            onNavigationClick(v)
        }

        ivShowMore?.setOnClickListener { v -> onShowMoreClick(v) }

        ivRefundInfo?.setOnClickListener { v ->
            onRefundInfoClick(v)
        }
    }

    /**
     * Keeps the two values that newInstance assigned directly, because they are not stored in the
     * fragment arguments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("orderId", orderId)
        outState.putBoolean("toPay", toPay)
    }

    /**
     * Refetches each time the screen becomes visible, for example when it comes back from payment
     * or logistics, so the shown status is current.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        fetchOrderInfo()
    }

    /**
     * The raw result is read as JSON first to get its message for the toast, and the tag picks the
     * branch; any other tag is ignored.
     */
    override fun onSuccess(result: String?, tag: String?) {
        if(result == null) return
        val message = JSONObject(result).optString("message")
        try {
            if (tag == "cancelOrder") {
                showToastIfNotBlank(message)
                // Success is decided by whether the raw response text contains 200000, not by a
                // parsed field.
                if (result.contains("200000")) {
                    val intent = Intent()
                    intent.putExtra("actionType", "cancelOrder")
                    // Posts an Intent with actionType "cancelOrder" on RxBus so listeners
                    // can react before this screen is popped.
                    RxBus.instance.post(intent)
                    pop()
                }
            } else if (tag == "getCancelReasons") {
                // The parsed reason list goes to showCancelDialog, which returns early when it is
                // empty.
                val cancelOrder = JsonUtils.fromJson(result, CancelOrder::class.java)
                showCancelDialog(cancelOrder.dataInfo)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Built lazily on the first bind, so the adapter exists before bindOrderInfo fills it.
     */
    private fun initOrderGoodsList() {
        orderAdapter = OrderRefundGoodsAdapter()
        orderGoodsList?.layoutManager = LayoutManagers.createVerticalListLayoutManager(context)
        orderGoodsList?.adapter = orderAdapter
        orderAdapter?.setOnItemClickListener { baseQuickAdapter, view, i ->
            onGoodsItemClick(baseQuickAdapter, view, i)
        }
    }

    /**
     * The tapped position is ignored: every row currently in the adapter is converted, which is
     * only two rows while the list is still collapsed. Each item goes through JSON into a
     * CanBuyBean, a null productAmount becomes 0 before toInt, and sellPrice becomes the sale
     * price.
     */
    private fun onGoodsItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        try {
            val products: MutableList<CanBuyBean> = ArrayList<CanBuyBean>()
            if (orderAdapter?.data != null) {
                for (item in orderAdapter!!.data) {
                    val bean: CanBuyBean = JsonUtils.fromJson(JsonUtils.toJson2(item), CanBuyBean::class.java)
                    bean.setProductTotalPrice((item.productAmount ?: 0).toInt())
                    bean.setSalePrice(item.sellPrice)
                    products.add(bean)
                }
            }
            // Any failure while converting skips the navigation and only prints the stack trace.
            start(CanBuyFragment.newInstance(products))
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    private fun onNavigationClick(v: View){
        // Does nothing until an order with pickInfo is bound; the pick point's latitude and
        // longitude are the third and fourth arguments.
        orderInfo?.pickInfo?.let { PermissionHelper.navigateTo(0.0, 0.0, it.latitude, it.longitude, "") }
    }

    /**
     * Replaces the two-row preview with the full item list, hides the expand button, and sets the
     * divider's top margin to the 10dp that bindOrderInfo uses when that button is hidden.
     */
    private fun onShowMoreClick(v: View){
        orderAdapter?.setList(orderInfo?.orderItemList)
        ivShowMore?.makeGone()
        vDivider.layoutParams.let { layoutParams ->
            if (layoutParams is LinearLayout.LayoutParams) {
                layoutParams.topMargin = DensityUtils.dp2px(10f)
            }
        }
    }

    /**
     * Acts only when the order has refund data; the refund id is set on the dialog before show.
     */
    private fun onRefundInfoClick(v: View){
        orderInfo?.refundOrderVo?.let { refundOrderVo ->
            val applyAmountConvert = refundOrderVo.applyAmountConvert
            // chargeFee is passed to the dialog as text, converted with toString.
            val chargeFee = refundOrderVo.chargeFee.toString()
            RefundDetailDialog(
                _mActivity,
                applyAmountConvert,
                chargeFee
            ).also { it.refundId = refundOrderVo.refundId }.show()
        }
    }

    /**
     * Selection is multi-choice: each tap flips one row. Rows of type 2 also show or hide
     * otherLayout, the free-text area that the confirm handler reads for those rows.
     */
    private fun onCancelItemClick(
        adapter: CancelOrderAdapter,
        otherLayout: View?,
        baseQuickAdapter: BaseQuickAdapter<*, *>,
        view: View,
        i: Int
    ) {
        val item: CancelOrderItem? = adapter.getItem(i)
        if (item != null) {
            item.isSelect = !item.isSelect
            if (item.type == 2) {
                otherLayout.toggleVisible(item.isSelect)
            }
        }
        // Redraws every row, because the selected state is kept on the items themselves.
        adapter.notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
        // A view that is not a TextView gives null text, which matches no branch.
        val text = (v as? TextView)?.text
        if (text == getString(R.string.order_list_button_contact_mitra)) {
            pickPointId?.isBlank()
            // Fetches the pick point's contact and dials foremanPhoneNum. A parse failure is only
            // printed, and a request error shows its message as a toast.
            ApiClient.getInstance().create(ApiService::class.java)
                .getColonelInfo(pickPointId)
                .subscribeStringResult({ s: String? ->
                    if (s != null) {
                        try {
                            val orderColonelData = JsonUtils.fromJson(s, OrderColonelData::class.java)
                            PhoneUtils.dial(orderColonelData.dataInfo.foremanPhoneNum)
                        } catch (ex: java.lang.Exception) {
                            ex.printStackTrace()
                        }
                    }
                }, { s: String? ->
                    ToastUtils.showShort(s.toString())
                }, compositeDisposable)
        } else if (text == getString(R.string.order_list_button_cancel_order)) {
            // Only requests the reasons; the dialog opens later, when onSuccess gets the
            // "getCancelReasons" result.
            presenter?.loadCancelReasons()
        } else if (text == getString(R.string.order_list_button_pay_now)) {
            payNow()
        } else if (text == getString(R.string.order_list_button_buy_again)) {
            // Passes the bound order id, which is null before the first bind.
            start(ShopCartFragment.createWithOrderId(orderInfo?.orderId))
        } else if (text == getString(R.string.order_list_button_view_logistics)) {
            start(ProductNavigator.newInstance(orderInfo?.orderId ?: ""))
        }
    }

    /**
     * Reports time on screen each time the view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        trackPushRemainTime()
    }

    override fun onFailure(error: String?) {
        showToastIfNotBlank(error)
    }

    /**
     * Every view that depends on status is first hidden, then the status branch shows its own set.
     * With a null order only the toPay check and the delivery check at the end run, and both read
     * nulls.
     */
    private fun bindOrderInfo(orderInfo: OrderInfo?) {
        this.orderInfo = orderInfo
        pickPointId = orderInfo?.pickPointId
        if (orderAdapter == null) {
            initOrderGoodsList()
        }
        // Refund items are handed to the adapter before the rows are set.
        orderAdapter?.refundItems = orderInfo?.refundOrderVo?.refundItems
        if(null != orderInfo) {
            orderStateHintTv?.makeGone()
            orderButton1?.makeGone()
            orderButton2?.makeGone()
            refundToLayout?.makeGone()
            cancelOrderTv?.makeGone()
            // Stops the timer of a previous bind before a new one may start.
            countdownSubscription?.dispose()

            //送达日期
            tvDeliveryDate.text = orderInfo.deliveryDateWriting

            //只显示2条，更多的需要点击查看更多按钮来查看全部
            val orderItemList = orderInfo.orderItemList
            // Example: with 5 items only items 0 and 1 are shown, and ivShowMore becomes visible
            // further down; with 2 or fewer the whole list is shown.
            if ((orderItemList?.size ?: 0) > 2) {
                orderAdapter?.setList(orderInfo.orderItemList?.subList(0, 2))
            } else {
                orderAdapter?.setList(orderInfo.orderItemList)
            }
            orderInfo.pickInfo?.let { pickInfo->
                pickPointTv?.text = pickInfo.shopName
                // An empty distance description is shown as "0m".
                tvDistance?.text =
                    if (TextUtils.isEmpty(pickInfo.distanceDesc)) "0m" else pickInfo.distanceDesc
                pickAddressTv?.text = pickInfo.shopAddress
                pickPointIv?.let { it.loadRoundedImage(orderInfo.pickInfo.photo, 8f) }
            }
            // The display name is reused below: an empty name hides payTypeLayout and the
            // refund-to row, and it is compared with "COD" for the refund hint.
            var payType = NumberUtils.paymentTypeName(orderInfo.payType ?: "")
            refundToTv?.text = payType
            orderPayTypeTv?.text = payType
            orderNoTv?.text = orderInfo.orderNo
            pickPhoneTv?.text = orderInfo.buyerPhone
            payTypeLayout.toggleVisible(payType.hasText())
            orderTotalAmountTv?.text = PriceFormatter.format(orderInfo.productAmount)
            activityAmountTv?.text = PriceFormatter.format(orderInfo.discountAmount)
            orderPayAmountTv?.text = PriceFormatter.format(orderInfo.paymentAmount)
            tvFreight?.text = NumberUtils.formatPrice(orderInfo.freightFee)

            //手续费
            tvPaymentHandlingFees?.text = NumberUtils.formatPrice(orderInfo.chargeFee.toString())

            // A status outside these six strings keeps the hidden baseline set above and shows no
            // buttons.
            val orderStatus = orderInfo.orderStatus
            when (orderStatus) {
                "10" -> {
                    llPaymentHandlingFees?.makeGone()
                    orderStateTv?.text = getString(R.string.sailors_shop_order_unpaid)
                    orderStateIv?.setImageResource(R.drawable.app_order_state_1)
                    orderStateHintTv?.makeVisible()
                    // The contact button appears only when logisticType is "1"; pay and cancel
                    // appear in every case.
                    if (orderInfo.logisticType == "1") {
                        orderButton1?.makeVisible()
                    }
                    orderButton2?.makeVisible()
                    cancelOrderTv?.makeVisible()
                    orderButton1?.text = getString(R.string.order_list_button_contact_mitra)
                    orderButton2?.text = getString(R.string.order_list_button_pay_now)
                    cancelOrderTv?.makeVisible()
                    pickTimeTv?.text = orderInfo.deliveryTimeWriting
                    pickTimeLayout.toggleVisible(orderInfo.deliveryWriting.hasText())
                    // Remaining seconds are computed from the server's expiredTime and nowTime, so
                    // the device clock does not move the deadline. Example: expiredTime
                    // 1_000_900_500 and nowTime 1_000_000_000 differ by 900500 ms, and integer
                    // division gives 900 seconds.
                    val now = RxTimer.countdown((orderInfo.expiredTime - orderInfo.nowTime) / 1000)
                    payCountdown = (orderInfo.expiredTime - orderInfo.nowTime) / 1000
                    // Each tick stores the remaining seconds and writes the pay hint with the
                    // formatted time highlighted in the accent color. At zero or below it switches
                    // to the closed icon and texts, disables and greys orderButton1, and hides the
                    // cancel link.
                    countdownSubscription = now.subscribe { timestamp ->
                        payCountdown = timestamp
                        if (timestamp > 0) {
                            val remaining = DateFormatter.format_min_sec(timestamp)
                            val message = getString(R.string.sailors_shop_order_pay_time)
                            val format = String.format(message, remaining)
                            val spannableString = format.highlightSpans(
                                arrayOf(remaining), null, R.color.colorAccent
                            )
                            orderStateHintTv?.text = spannableString
                        } else {
                            orderStateIv?.setImageResource(R.drawable.app_order_state_2)
                            orderStateHintTv?.text =
                                getString(R.string.sailors_shop_order_pay_out_time_close_new)
                            orderStateTv?.text = getString(R.string.sailors_shop_order_close)
                            showToastIfNotBlank(getString(R.string.sailors_shop_order_pay_out_time_hint)
                            )
                            orderButton1?.isEnabled = false
                            orderButton1?.getDelegate()?.setBackgroundColor(ColorUtils.getColor(R.color.color_999999))

                            cancelOrderTv?.makeGone()
                        }
                    }
                    // Added to the shared composite disposable besides being kept in
                    // countdownSubscription for the next bind.
                    countdownSubscription?.let { compositeDisposable.add(it) }
                }
                "20" -> {
                    // Here the contact button again depends on logisticType "1", and the second
                    // button opens logistics.
                    orderStateTv?.text = getString(R.string.my_order_order_wait_send)
                    orderStateIv?.setImageResource(R.drawable.app_order_state_1)
                    if (orderInfo.logisticType == "1") {
                        orderButton1?.makeVisible()
                    }
                    orderButton2?.makeVisible()
                    cancelOrderTv?.makeVisible()
                    orderButton1?.text = getString(R.string.order_list_button_contact_mitra)
                    orderButton2?.text = getString(R.string.order_list_button_view_logistics)
                    pickTimeTv?.text = orderInfo.deliveryTimeWriting
                    pickTimeLayout.toggleVisible(orderInfo.deliveryWriting.hasText())
                }
                "30" -> {
                    // No cancel link in this status; the buttons are logistics and buy again.
                    orderStateIv?.setImageResource(R.drawable.app_order_state_1)
                    orderStateTv?.text = getString(R.string.order_wait_receive)
                    pickTimeTv?.text = orderInfo.deliveryTimeWriting
                    orderButton1?.makeVisible()
                    orderButton2?.makeVisible()
                    orderButton1?.text = getString(R.string.order_list_button_view_logistics)
                    orderButton2?.text = getString(R.string.order_list_button_buy_again)
                }
                "40" -> {
                    // Same buttons as the previous status, with the finished icon and hint.
                    orderStateTv?.text = getString(R.string.sailors_shop_common_finished)
                    orderStateIv?.setImageResource(R.drawable.app_order_state_3)
                    orderStateHintTv?.text = getString(R.string.sailors_shop_order_finish_hint1)
                    orderStateHintTv?.makeVisible()
                    orderButton1?.makeVisible()
                    orderButton2?.makeVisible()
                    orderButton1?.text = getString(R.string.order_list_button_view_logistics)
                    orderButton2?.text = getString(R.string.order_list_button_buy_again)
                    pickTimeTv?.text = orderInfo.deliveryTimeWriting
                }
                "70" -> {
                    // Only one button, relabelled as buy again, so onClick restarts the cart from
                    // this order.
                    orderStateTv?.text = getString(R.string.sailors_shop_order_close)
                    orderStateIv?.setImageResource(R.drawable.app_order_state_2)
                    orderStateHintTv?.text = getString(R.string.sailors_shop_order_finish_hint3)
                    orderStateHintTv?.makeVisible()
                    orderButton1?.makeVisible()
                    orderButton1?.text = getString(R.string.order_list_button_buy_again)
                }
                "21" -> {
                    orderStateIv?.setImageResource(R.drawable.app_order_state_1)
                    pickTimeTv?.text = orderInfo.deliveryTimeWriting
                    orderStateTv?.text = getString(R.string.order_to_be_picked_up)
                    orderButton1?.makeVisible()
                    orderButton2?.makeVisible()
                    orderButton1?.text =
                        getString(R.string.order_list_button_view_logistics)
                    orderButton2?.text = getString(R.string.order_list_button_buy_again)
                    // Cancel is offered only while stopTime is later than the device clock, unlike
                    // the countdown above, which uses server times.
                    cancelOrderTv.toggleVisible(orderInfo.stopTime > System.currentTimeMillis())
                }
            }
            val refunding = orderInfo.refundOrderVo != null
            // The refund block needs refund data and a raw payType other than "0"; the refund
            // amount row needs only the refund data.
            refundLayout.toggleVisible(refunding && orderInfo.payType != "0")
            refundAmountLayout.toggleVisible(refunding)
            ivShowMore.toggleVisible((orderInfo.orderItemList?.size ?: 0) > 2)
            vDivider.layoutParams.let { layoutParams ->
                if (layoutParams is LinearLayout.LayoutParams) {
                    // A 4dp gap while the expand button is visible, else 10dp, the same value
                    // onShowMoreClick applies after expanding.
                    layoutParams.topMargin = DensityUtils.dp2px(if (ivShowMore.visibility == View.VISIBLE) 4f else 10f)
                }
            }
            // postTime is read as epoch milliseconds and shown as day-month-year with a 24-hour
            // time.
            orderTimeTv?.text = TimeUtils.millis2String(orderInfo.postTime, "dd-MM-yyyy HH:mm:ss")
            val refundOrderVo = orderInfo.refundOrderVo
            // Refund data overrides whatever status hint the branch above set, choosing the text
            // by whether the payment name is "COD".
            if (null != refundOrderVo) {
                if (payType == "COD") {
                    orderStateHintTv?.text = getString(R.string.sailors_shop_order_finish_hint2_new)
                }else {
                    orderStateHintTv?.text = getString(R.string.sailors_shop_order_finish_hint2)
                }
                orderStateHintTv?.makeVisible()
                refundAmountTv?.text = PriceFormatter.format(refundOrderVo.applyAmountConvert)
                // Refund status 50 gets the finished icon and dark text, any other value the
                // unchecked icon and grey text; the refund-to row needs 50 and a payment name.
                if (refundOrderVo.refundStatus == 50) {
                    refundSuccessIv?.setImageResource(R.drawable.app_order_state_3)
                    refundSuccessTv?.setTextColor(ColorUtils.getColor(R.color.color_333333))
                } else {
                    refundSuccessIv?.setImageResource(R.drawable.app_ic_check_no)
                    refundSuccessTv?.setTextColor(ColorUtils.getColor(R.color.color_999999))
                }
                refundToLayout.toggleVisible(refundOrderVo.refundStatus == 50 && payType.hasText())
            }
        }
        // Runs after binding, so payNow reads the new orderInfo's number and amount.
        if (toPay) {
            toPay = false
            payNow()
        }
        // Delivery orders of logisticType "2" swap the pickup sections for the receiver address.
        // This runs after the status branch, so it overrides the pick-time visibility set there.
        if (orderInfo?.logisticType == "2") {
            pickTimeLayout?.makeGone()
            llPicker?.makeGone()
            llPickInfo?.makeGone()
            llReceiveAddress?.makeVisible()
            tvReceiveAddress?.text = orderInfo?.showAddr
            tvNamePhone?.text = orderInfo?.receiverName + "  " + orderInfo?.receiverPhone
        }
    }

    /**
     * Sends orderId with the stored longitude and latitude. A successful response hides the
     * placeholder and binds; an unsuccessful one shows the error state and toasts its message; a
     * parse exception or network failure also shows the error state, which the placeholder
     * listener can retry.
     */
    private fun fetchOrderInfo() {
        val map = ArrayMap<String, Any>()
        map["orderId"] = orderId ?: ""
        map["longitude"] = AppConfig.getLongitude()
        map["latitude"] = AppConfig.getLatitude()
        ApiClient.getInstance().create(OrderService::class.java)
            .getOrderDetail(map)
            .subscribeStringResult({ s: String? ->
                if (s != null) {
                    try {
                        val response = JsonUtils.fromJson(s, OrderInfoData::class.java)
                        if (response.isSuccess) {
                            placeholderView?.hideAll()
                            bindOrderInfo(response.dataInfo)
                        } else {
                            placeholderView?.showError()
                            showToastIfNotBlank(response.message)
                        }
                    } catch (e: Exception) {
                        placeholderView?.showError()
                        e.printStackTrace()
                    }
                }
            }, { s: String? ->
                placeholderView?.showError()
                ToastUtils.showShort(R.string.sailors_shop_common_net_connect_fail)
            }, compositeDisposable)
    }

    /**
     * Formats a start and end time with HomeLayoutJumper and shows the pick-time row.
     */
    private fun showPickTime(start: String, end: String) {
        val writing = HomeLayoutJumper.formatDeliveryTime(start, end)
        pickTimeTv?.text = writing
        pickTimeLayout?.makeVisible()
    }

    /**
     * A null or empty reason list opens no dialog.
     */
    private fun showCancelDialog(cancelOrders: List<CancelOrderItem?>?) {
        if (cancelOrders == null || cancelOrders.isEmpty()) {
            return
        }
        // Index 0 is the cancel button and index 1 the confirm button; onItemClick tells them
        // apart by that position.
        val buttons: MutableList<DialogButBean?> = ArrayList<DialogButBean?>()
        buttons.add(
            DialogButBean(
                getString(R.string.cancel),
                ColorUtils.getColor(R.color.white), R.color.color_CCCCCC,
                height = DensityUtils.dp2px(40f), width = DensityUtils.dp2px(138f)
            )
        )
        buttons.add(
            DialogButBean(
                getString(R.string.message_affirm),
                ColorUtils.getColor(R.color.white), R.color.colorPrimaryDark,
                height = DensityUtils.dp2px(40f), width = DensityUtils.dp2px(138f)
            )
        )
        val cancelOrderAdapter = CancelOrderAdapter()
        val inflate = View.inflate(context, R.layout.dialog_order_cancel, null)
        val mRecyclerView = inflate.findViewById<MaxHeightRecyclerView>(R.id.cancelList)
        val otherLayout = inflate.findViewById<View>(R.id.otherLayout)
        val inputText = inflate.findViewById<EditText>(R.id.otherEdit)
        val countText = inflate.findViewById<TextView>(R.id.otherCountTv)
        // One builder is reused for the counter text. Example: typing 12 characters clears it and
        // writes "12/1000".
        val builder = StringBuilder()
        inputText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                val size = charSequence?.length ?: 0
                builder.clear()
                builder.append(size)
                builder.append("/1000")
                countText?.text = builder.toString()
            }
        })
        // Caps the reason list at 200dp, so a long list scrolls inside the dialog.
        mRecyclerView.setMaxHeight(DensityUtils.dp2px(200f))
        mRecyclerView.layoutManager = LayoutManagers.createVerticalListLayoutManager(context)
        mRecyclerView.adapter = cancelOrderAdapter
        cancelOrderAdapter.setList(cancelOrders)
        cancelOrderAdapter.setOnItemClickListener { baseQuickAdapter, view, i ->
            onCancelItemClick(
                cancelOrderAdapter,
                otherLayout,
                baseQuickAdapter,
                view,
                i
            )
        }
        CommonDialog.create().setData(buttons.filterNotNull(), true, SpaceItemDecoration(DensityUtils.dp2px(5f), 0))
            .setOnCommonDialogListener(object : CommonDialog.OnCommonDialogListener {
                override fun onItemClick(
                    dialog: CommonDialog,
                    position: Int,
                    bean: DialogButBean?
                ) {
                    // Only the confirm button, position 1, acts; position 0 sends nothing here.
                    if (position > 0) {
                        val options: MutableList<CancelBean?> = ArrayList<CancelBean?>()
                        for (option in cancelOrderAdapter.data) {
                            if (option.isSelect) {
                                // Type 1 reasons send their fixed name, and every other selected
                                // type sends the trimmed free text, which may be empty.
                                if (option.type == 1) {
                                    options.add(CancelBean(option.type, option.name))
                                } else {
                                    options.add(
                                        CancelBean(
                                            option.type,
                                            inputText.text.toString().trim()
                                        )
                                    )
                                }
                            }
                        }
                        // With nothing selected no request is made.
                        if (options.size == 0) {
                            return
                        }

                        // Tag "cancelOrder" sends the response to the matching branch of
                        // onSuccess; nothing is sent if no order is bound.
                        orderInfo?.let { orderInfo1 ->
                            presenter?.cancelOrder(orderInfo1.orderId,"",orderInfo1.orderNo,"cancelOrder",options.filterNotNull())
                        }
                    }
                }
            }
            )
            .setCustomView(inflate).showDialog(childFragmentManager)
    }

    /**
     * Called from the pay button or from the toPay flag after binding; before any bind both values
     * are null.
     */
    private fun payNow() {
        PaymentHelper(this,orderInfo?.orderNo,orderInfo?.paymentAmount).requestPayMethods(0)
    }

    /**
     * Reports an analytics event only when the arguments carry a jumpType. newInstance sets no
     * arguments, so a fragment built only through it returns early. Errors are printed and never
     * thrown.
     */
    private fun trackPushRemainTime() {
        try {
            val endTime = System.currentTimeMillis()
            val jumpType = arguments?.getString("jumpType")
            if (TextUtils.isEmpty(jumpType)) {
                return
            }
            val phone = SPUtils.getInstance("share_date").getString("mobile")
            val properties = JSONObject()
            properties.put("type", jumpType)
            properties.put("userId", AppConfig.userId)
            properties.put("phone_number", phone)
            properties.put("startTime", startTime)
            properties.put("endTime", endTime)
            // Time on screen in milliseconds. Example: startTime 1000 and endTime 6000 give 5000.
            properties.put("remainTime", endTime - startTime)
            val fcmBean = AppConfig.fcmConfig
            properties.put("push_id", fcmBean?.msgId)
            SensorsDataAPI.sharedInstance().track("AppPushRemainTime", properties)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    companion object {
        /**
         * Assigns the fields directly rather than through arguments, so they outlive recreation
         * only through onSaveInstanceState; toPay makes the first successful bind open payment.
         */
        fun newInstance(orderId: String?, toPay: Boolean = false): OrderDetailFragment {
            val fragment = OrderDetailFragment()
            fragment.orderId = orderId
            fragment.toPay = toPay
            return fragment
        }
    }
}
