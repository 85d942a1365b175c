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
import kotlinx.android.synthetic.main.fragment_order_details.*
import org.json.JSONObject
import java.util.ArrayList

class OrderDetailFragment : BaseFragment(), QueryCallback, View.OnClickListener {
    private var orderId: String? = null
    private var toPay = false
    private var pickPointId: String? = null
    private var presenter: OrderListPresenter? = null
    private var orderInfo: OrderInfo? = null
    private var orderAdapter: OrderRefundGoodsAdapter? = null

    //支付剩余时间
    private var payCountdown: Long = 0
    private var countdownSubscription: s41? = null

    private var startTime: Long = 0

    override fun getLayoutId(): Int = R.layout.fragment_order_details

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        presenter = OrderListPresenter(this, compositeDisposable)

        orderButton1?.setOnClickListener(this)
        orderButton2?.setOnClickListener(this)
        cancelOrderTv?.setOnClickListener(this)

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

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Refetches every time the fragment becomes visible, e.g. after returning from payment or
        // logistics, so the status and buttons reflect server changes.
        fetchOrderInfo()
    }

    override fun onSuccess(result: String?, tag: String?) {
        if(result == null) return
        val message = JSONObject(result).optString("message")
        try {
            if (tag == "cancelOrder") {
                showToastIfNotBlank(this, message)
                // Success is detected by the text "200000" anywhere in the raw body, not by a
                // parsed field.
                if (result.contains("200000")) {
                    val intent = Intent()
                    intent.putExtra("actionType", "cancelOrder")
                    // Posts an Intent with actionType "cancelOrder" on AppEventBus so listeners
                    // can react before this screen is popped.
                    AppEventBus.getInstance().post(intent)
                    pop()
                }
            } else if (tag == "getCancelReasons") {
                val cancelOrder = JsonHelper.fromJson(result, CancelOrder::class.java)
                showCancelDialog(cancelOrder.dataInfo)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun initOrderGoodsList() {
        orderAdapter = OrderRefundGoodsAdapter()
        orderGoodsList?.layoutManager = LayoutManagers.vertical(context)
        orderGoodsList?.adapter = orderAdapter
        orderAdapter?.setOnItemClickListener { baseQuickAdapter, view, i ->
            onGoodsItemClick(baseQuickAdapter, view, i)
        }
    }

    private fun onGoodsItemClick(baseQuickAdapter: BaseAdapter2<*, *>, view: View, i: Int) {
        try {
            // Every item in the order is passed on, whichever row was tapped; each is copied into
            // a CanBuyBean by a JSON round trip, then given its price fields.
            val products: MutableList<CanBuyBean> = ArrayList<CanBuyBean>()
            if (orderAdapter?.data != null) {
                for (item in orderAdapter!!.data) {
                    val bean: CanBuyBean = JsonHelper.fromJson(JsonHelper.toJson(item), CanBuyBean::class.java)
                    bean.setProductTotalPrice(item.productAmount.toInt())
                    bean.setSalePrice(item.sellPrice)
                    products.add(bean)
                }
            }
            start(CanBuyFragment.newInstance(products))
        } catch (ex: java.lang.Exception) {
            // Any conversion failure is only logged and nothing is opened.
            ex.printStackTrace()
        }
    }

    private fun onNavigationClick(v: View){
        orderInfo?.pickInfo?.let { MapNavigator.navigate(it.latitude, it.longitude) }
    }

    private fun onShowMoreClick(v: View){
        orderAdapter?.setList(orderInfo?.orderItemList)
        ivShowMore?.hide()
        vDivider.layoutParams.let { layoutParams ->
            if (layoutParams is LinearLayout.LayoutParams) {
                layoutParams.topMargin = DensityUtils.dp2px(10f)
            }
        }
    }

    private fun onRefundInfoClick(v: View){
        orderInfo?.refundOrderVo?.let { refundOrderVo ->
            val applyAmountConvert = refundOrderVo.applyAmountConvert
            val chargeFee = refundOrderVo.chargeFee.toString()
            RefundDetailDialog(
                _mActivity,
                applyAmountConvert,
                chargeFee
            ).show()
        }
    }

    private fun onCancelItemClick(
        adapter: CancelOrderAdapter,
        otherLayout: View?,
        baseQuickAdapter: BaseAdapter2<*, *>,
        view: View,
        i: Int
    ) {
        val item: CancelOrderItem? = adapter.getItem(i)
        if (item != null) {
            // Selection toggles without clearing other rows, so several reasons can be chosen at
            // once. Rows of type 2 also show or hide the free-text input.
            item.isSelect = !item.isSelect
            if (item.type == 2) {
                ViewUtils.setVisible(otherLayout, item.isSelect)
            }
        }
        adapter.notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
        // Actions are dispatched by the button's label, not its id, because orderButton1 and
        // orderButton2 take different labels per order status in bindOrderInfo.
        val text = (v as? TextView)?.text
        if (text == getString(R.string.order_list_button_contact_mitra)) {
            pickPointId?.isBlank()
            ApiClient.get().create(ApiService::class.java)
                .getColonelInfo(pickPointId)
                .subscribeResult({ s: String? ->
                    if (s != null) {
                        try {
                            val orderColonelData = JsonHelper.fromJson(s, OrderColonelData::class.java)
                            KeyboardUtils2.callPhone(activity, orderColonelData.dataInfo.foremanPhoneNum)
                        } catch (ex: java.lang.Exception) {
                            ex.printStackTrace()
                        }
                    }
                }, { s: String? ->
                    AppToast.show(_mActivity, s.toString())
                }, compositeDisposable)
        } else if (text == getString(R.string.order_list_button_cancel_order)) {
            presenter?.getCancelReasons()
        } else if (text == getString(R.string.order_list_button_pay_now)) {
            payNow()
        } else if (text == getString(R.string.order_list_button_buy_again)) {
            start(ShopCartFragment.newInstance(orderInfo?.orderId))
        } else if (text == getString(R.string.order_list_button_view_logistics)) {
            // A missing orderId is passed as an empty string.
            start(LogisticsFragment.newInstance(orderInfo?.orderId ?: ""))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The stay-time event is sent when the view is destroyed.
        trackPushRemainTime()
    }

    override fun onFailure(error: String?) {
        showToastIfNotBlank(this, error)
    }

    private fun bindOrderInfo(orderInfo: OrderInfo?) {
        this.orderInfo = orderInfo
        pickPointId = orderInfo?.pickPointId
        // The adapter is built once on the first bind and reused by later refetches.
        if (orderAdapter == null) {
            initOrderGoodsList()
        }
        orderAdapter?.setRefundItems(orderInfo?.refundOrderVo?.refundItems)
        if(null != orderInfo) {
            // Binding repeats on every fetch, so every status-dependent view is hidden first and
            // only the branches below show the ones for the current status.
            orderStateHintTv?.hide()
            orderButton1?.hide()
            orderButton2?.hide()
            refundToLayout?.hide()
            cancelOrderTv?.hide()
            countdownSubscription?.h()

            //送达日期
            tvDeliveryDate.text = orderInfo.deliveryDateWriting

            //只显示2条，更多的需要点击查看更多按钮来查看全部
            val orderItemList = orderInfo.orderItemList
            // Only the first two items are listed at first; onShowMoreClick swaps in the full
            // list, e.g. 5 items show 2 until it is tapped.
            if ((orderItemList?.size ?: 0) > 2) {
                orderAdapter?.setList(orderInfo.orderItemList?.subList(0, 2))
            } else {
                orderAdapter?.setList(orderInfo.orderItemList)
            }
            orderInfo.pickInfo?.let { pickInfo->
                pickPointTv?.text = pickInfo.shopName
                tvDistance?.text =
                    if (TextUtils.isEmpty(pickInfo.distanceDesc)) "0m" else pickInfo.distanceDesc
                pickAddressTv?.text = pickInfo.shopAddress
                pickPointIv?.let { it.loadRoundImage(orderInfo.pickInfo.photo, 8f) }
            }
            var payType = PayTypeHelper.getPayTypeName(orderInfo.payType)
            refundToTv?.text = payType
            orderPayTypeTv?.text = payType
            orderNoTv?.text = orderInfo.orderNo
            pickPhoneTv?.text = orderInfo.buyerPhone
            // The pay-type row appears only when PayTypeHelper returns a name with text.
            ViewUtils.setVisible(payTypeLayout, payType.hasText())
            orderTotalAmountTv?.text = AmountFormatter.format(orderInfo.productAmount)
            activityAmountTv?.text = AmountFormatter.format(orderInfo.discountAmount)
            orderPayAmountTv?.text = AmountFormatter.format(orderInfo.paymentAmount)
            tvFreight?.text = PriceFormatter.formatPrice(orderInfo.freightFee)

            //手续费
            tvPaymentHandlingFees?.text = PriceFormatter.formatPrice(orderInfo.chargeFee.toString())

            // Status codes, going by the labels each branch sets: 10 unpaid, 20 waiting to send,
            // 21 to be picked up, 30 waiting to receive, 40 finished, 70 closed. Any other value
            // matches no branch and leaves both buttons and the cancel link hidden.
            val orderStatus = orderInfo.orderStatus
            when (orderStatus) {
                "10" -> {
                    llPaymentHandlingFees?.hide()
                    orderStateTv?.text = getString(R.string.sailors_shop_order_unpaid)
                    orderStateIv?.setImageResource(R.drawable.app_order_state_1)
                    orderStateHintTv?.show()
                    // The contact button is shown only when logisticType is "1".
                    if (orderInfo.logisticType == "1") {
                        orderButton1?.show()
                    }
                    orderButton2?.show()
                    cancelOrderTv?.show()
                    orderButton1?.text = getString(R.string.order_list_button_contact_mitra)
                    orderButton2?.text = getString(R.string.order_list_button_pay_now)
                    cancelOrderTv?.show()
                    pickTimeTv?.text = orderInfo.deliveryTimeWriting
                    ViewUtils.setVisible(pickTimeLayout, orderInfo.deliveryWriting.hasText())
                    // Seconds left are taken from the server's expiredTime minus nowTime, so the
                    // device clock does not matter; integer division truncates, e.g. 1_000_900_500
                    // - 1_000_000_000 gives 900 s.
                    val now = RxTimer.countdown((orderInfo.expiredTime - orderInfo.nowTime) / 1000)
                    payCountdown = (orderInfo.expiredTime - orderInfo.nowTime) / 1000
                    // payCountdown keeps the latest remaining value reported by the countdown,
                    // starting from the value computed above.
                    countdownSubscription = now.E5 { timestamp ->
                        payCountdown = timestamp
                        // Once the count reaches 0, the screen switches to the closed state
                        // locally without refetching; contact is greyed out and the cancel link
                        // hidden.
                        if (timestamp > 0) {
                            val remaining = TimeFormatter.formatCountdown(timestamp)
                            val message = getString(R.string.sailors_shop_order_pay_time)
                            val format = String.format(message, remaining)
                            val spannableString = format.highlightKeywords(
                                arrayOf(remaining), null, R.color.colorAccent
                            )
                            orderStateHintTv?.text = spannableString
                        } else {
                            orderStateIv?.setImageResource(R.drawable.app_order_state_2)
                            orderStateHintTv?.text =
                                getString(R.string.sailors_shop_order_pay_out_time_close_new)
                            orderStateTv?.text = getString(R.string.sailors_shop_order_close)
                            showToastIfNotBlank(
                                this,
                                getString(R.string.sailors_shop_order_pay_out_time_hint)
                            )
                            orderButton1?.isEnabled = false
                            orderButton1?.delegate?.setBackgroundColor(ResourceHelper.getColor(R.color.color_999999))

                            cancelOrderTv?.hide()
                        }
                    }
                    countdownSubscription?.let { compositeDisposable.a(it) }
                }
                "20" -> {
                    orderStateTv?.text = getString(R.string.my_order_order_wait_send)
                    orderStateIv?.setImageResource(R.drawable.app_order_state_1)
                    if (orderInfo.logisticType == "1") {
                        orderButton1?.show()
                    }
                    orderButton2?.show()
                    cancelOrderTv?.show()
                    orderButton1?.text = getString(R.string.order_list_button_contact_mitra)
                    orderButton2?.text = getString(R.string.order_list_button_view_logistics)
                    pickTimeTv?.text = orderInfo.deliveryTimeWriting
                    ViewUtils.setVisible(pickTimeLayout,
                        orderInfo.deliveryWriting.hasText())
                }
                "30" -> {
                    orderStateIv?.setImageResource(R.drawable.app_order_state_1)
                    orderStateTv?.text = getString(R.string.order_wait_receive)
                    pickTimeTv?.text = orderInfo.deliveryTimeWriting
                    orderButton1?.show()
                    orderButton2?.show()
                    orderButton1?.text = getString(R.string.order_list_button_view_logistics)
                    orderButton2?.text = getString(R.string.order_list_button_buy_again)
                }
                "40" -> {
                    orderStateTv?.text = getString(R.string.sailors_shop_common_finished)
                    orderStateIv?.setImageResource(R.drawable.app_order_state_3)
                    orderStateHintTv?.text = getString(R.string.sailors_shop_order_finish_hint1)
                    orderStateHintTv?.show()
                    orderButton1?.show()
                    orderButton2?.show()
                    orderButton1?.text = getString(R.string.order_list_button_view_logistics)
                    orderButton2?.text = getString(R.string.order_list_button_buy_again)
                    pickTimeTv?.text = orderInfo.deliveryTimeWriting
                }
                "70" -> {
                    orderStateTv?.text = getString(R.string.sailors_shop_order_close)
                    orderStateIv?.setImageResource(R.drawable.app_order_state_2)
                    orderStateHintTv?.text = getString(R.string.sailors_shop_order_finish_hint3)
                    orderStateHintTv?.show()
                    orderButton1?.show()
                    orderButton1?.text = getString(R.string.order_list_button_buy_again)
                }
                "21" -> {
                    orderStateIv?.setImageResource(R.drawable.app_order_state_1)
                    pickTimeTv?.text = orderInfo.deliveryTimeWriting
                    orderStateTv?.text = getString(R.string.order_to_be_picked_up)
                    orderButton1?.show()
                    orderButton2?.show()
                    orderButton1?.text =
                        getString(R.string.order_list_button_view_logistics)
                    orderButton2?.text = getString(R.string.order_list_button_buy_again)
                    // The cancel link stays only while stopTime is later than the device's current
                    // time, unlike the countdown above, which uses server time.
                    ViewUtils.setVisible(cancelOrderTv, orderInfo.stopTime > System.currentTimeMillis())
                }
            }
            val refunding = orderInfo.refundOrderVo != null
            // The refund row is hidden for payType "0" even while a refund exists; the amount row
            // is not.
            ViewUtils.setVisible(refundLayout, refunding && orderInfo.payType != "0")
            ViewUtils.setVisible(refundAmountLayout, refunding)
            ViewUtils.setVisible(ivShowMore, (orderInfo.orderItemList?.size ?: 0) > 2)
            vDivider.layoutParams.let { layoutParams ->
                if (layoutParams is LinearLayout.LayoutParams) {
                    // The divider sits 4dp below the show-more button when it is visible and 10dp
                    // otherwise; onShowMoreClick applies the same 10dp after hiding it.
                    layoutParams.topMargin = DensityUtils.dp2px(if (ivShowMore.visibility == View.VISIBLE) 4f else 10f)
                }
            }
            orderTimeTv?.text = TimeFormatter.format(orderInfo.postTime, "dd-MM-yyyy HH:mm:ss")
            val refundOrderVo = orderInfo.refundOrderVo
            if (null != refundOrderVo) {
                // payType here is the display name from PayTypeHelper, so the comparison is
                // against that name.
                if (payType == "COD") {
                    orderStateHintTv?.text = getString(R.string.sailors_shop_order_finish_hint2_new)
                }else {
                    orderStateHintTv?.text = getString(R.string.sailors_shop_order_finish_hint2)
                }
                orderStateHintTv?.show()
                refundAmountTv?.text = AmountFormatter.format(refundOrderVo.applyAmountConvert)
                // Refund status 50 is shown with the same icon as a finished order; every other
                // status gets the unchecked icon and grey text.
                if (refundOrderVo.refundStatus == 50) {
                    refundSuccessIv?.setImageResource(R.drawable.app_order_state_3)
                    refundSuccessTv?.setTextColor(ResourceHelper.getColor(R.color.color_333333))
                } else {
                    refundSuccessIv?.setImageResource(R.drawable.app_ic_check_no)
                    refundSuccessTv?.setTextColor(ResourceHelper.getColor(R.color.color_999999))
                }
                // The refund destination row appears only for status 50 with a non-empty pay-type
                // name.
                ViewUtils.setVisible(refundToLayout,
                    refundOrderVo.refundStatus == 50 && payType.hasText())
            }
        }
        // Payment starts only after binding, so orderNo and paymentAmount come from the order just
        // loaded.
        if (toPay) {
            payNow()
        }
        // Runs after the status branches so that for logisticType "2" the pickup views are hidden
        // even if a branch showed pickTimeLayout, and the receiver's address is shown instead.
        if (orderInfo?.logisticType == "2") {
            pickTimeLayout?.hide()
            llPicker?.hide()
            llPickInfo?.hide()
            llReceiveAddress?.show()
            tvReceiveAddress?.text = orderInfo?.showAddr
            tvNamePhone?.text = orderInfo?.receiverName + "  " + orderInfo?.receiverPhone
        }
    }

    private fun fetchOrderInfo() {
        val map: MutableMap<String?, Any?> = ArrayMap<String?, Any?>()
        map["orderId"] = orderId
        map["longitude"] = AppConfig.getLongitude()
        map["latitude"] = AppConfig.getLatitude()
        ApiClient.get().create(OrderService::class.java)
            .getOrderDetail(map)
            .subscribeResult({ s: String? ->
                if (s != null) {
                    try {
                        val response = JsonHelper.fromJson(s, OrderInfoData::class.java)
                        // A non-success response and a parse failure both show the error
                        // placeholder, whose retry listener calls this method again.
                        if (response.isSuccess) {
                            placeholderView?.hideAll()
                            bindOrderInfo(response.dataInfo)
                        } else {
                            placeholderView?.showError()
                            showToastIfNotBlank(this, response.message)
                        }
                    } catch (e: Exception) {
                        placeholderView?.showError()
                        e.printStackTrace()
                    }
                }
            }, { s: String? ->
                placeholderView?.showError()
                // Transport failures show the generic network message rather than the server's
                // text.
                showToastResource(this, R.string.sailors_shop_common_net_connect_fail)
            }, compositeDisposable)
    }

    private fun showPickTime(start: String, end: String) {
        val writing = PickTimeFormatter.format(start, end)
        pickTimeTv?.text = writing
        pickTimeLayout?.show()
    }

    private fun showCancelDialog(cancelOrders: List<CancelOrderItem?>?) {
        // A null or empty reason list opens no dialog.
        if (cancelOrders == null || cancelOrders.isEmpty()) {
            return
        }
        val buttons: MutableList<DialogButBean?> = ArrayList<DialogButBean?>()
        buttons.add(
            DialogButBean(
                getString(R.string.cancel),
                ResourceHelper.getColor(R.color.white), R.color.color_CCCCCC,
                height = dp(40f), width = dp(138f)
            )
        )
        buttons.add(
            DialogButBean(
                getString(R.string.message_affirm),
                ResourceHelper.getColor(R.color.white), R.color.colorPrimaryDark,
                height = dp(40f), width = dp(138f)
            )
        )
        val cancelOrderAdapter = CancelOrderAdapter()
        val inflate = View.inflate(context, R.layout.dialog_order_cancel, null)
        val mRecyclerView = inflate.findViewById<MaxHeightRecyclerView>(R.id.cancelList)
        val otherLayout = inflate.findViewById<View>(R.id.otherLayout)
        val inputText = inflate.findViewById<EditText>(R.id.otherEdit)
        val countText = inflate.findViewById<TextView>(R.id.otherCountTv)
        val builder = StringBuilder()
        // The counter shows the current length over 1000, e.g. 37 characters gives "37/1000"; the
        // watcher itself does not cut the text.
        inputText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                val size = charSequence?.length ?: 0
                builder.clear()
                builder.append(size)
                builder.append("/1000")
                countText?.text = builder.toString()
            }
        })
        mRecyclerView.setMaxHeight(dp(200f))
        mRecyclerView.layoutManager = LayoutManagers.vertical(context)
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
        CommonDialog.newInstance().setButtons(buttons)
            .setHorizontal().setButtonMargin(dp(5f))
            .setOnButtonClickListener(object : CommonDialog.OnCommonDialogListener {
                override fun onButtonClick(
                    dialog: CommonDialog,
                    position: Int,
                    bean: DialogButBean?
                ) {
                    // Position 0 is the cancel button, the first one added; any higher position is
                    // the confirm button.
                    if (position > 0) {
                        val options: MutableList<CancelBean?> = ArrayList<CancelBean?>()
                        for (option in cancelOrderAdapter.data) {
                            if (option.isSelect) {
                                // Type 1 reasons send their own name; all other types send the
                                // trimmed free text, which may be empty.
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
                        // With nothing selected, confirming sends no request.
                        if (options.size == 0) {
                            return
                        }

                        orderInfo?.let { orderInfo1 ->
                            presenter?.cancelOrder(orderInfo1.orderId,"",orderInfo1.orderNo,"cancelOrder",options)
                        }
                    }
                }
            }
            )
            .setContentView(inflate).show(childFragmentManager)
    }

    private fun payNow() {
        PaymentLauncher(this,orderInfo?.orderNo,orderInfo?.paymentAmount).pay(0)
    }

    private fun trackPushRemainTime() {
        try {
            val endTime = System.currentTimeMillis()
            val jumpType = arguments?.getString("jumpType")
            // Only screens opened with a jumpType argument are tracked; all others send nothing.
            if (TextUtils.isEmpty(jumpType)) {
                return
            }
            val phone = Prefs.getInstance().getString("mobile")
            val properties = JSONObject()
            properties.put("type", jumpType)
            properties.put("userId", AppConfig.userId)
            properties.put("phone_number", phone)
            properties.put("startTime", startTime)
            properties.put("endTime", endTime)
            // remainTime is endTime minus startTime in milliseconds, e.g. 6000 - 1000 gives 5000.
            properties.put("remainTime", endTime - startTime)
            val fcmBean = AppConfig.fcmBean
            properties.put("push_id", fcmBean?.msgId)
            SensorsDataAPI.sharedInstance().track("AppPushRemainTime", properties)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    companion object {
        /**
         * With toPay set to true, payment is launched as soon as the order details are bound.
         */
        fun newInstance(orderId: String?, toPay: Boolean = false): OrderDetailFragment {
            val fragment = OrderDetailFragment()
            fragment.orderId = orderId
            fragment.toPay = toPay
            return fragment
        }
    }
}
