/*
 * Shows the details of one order, loaded by order number, and lets the user act on it according to
 * its status: pay, cancel, comment, request after-sales, reorder, or contact the leader. Before
 * loading, initView wires the click handlers and starts two independent requests, one for the
 * order and one for a floating share icon. OrderDetailCallback fills the views, and the fragment
 * keeps the result in orderInfo for later clicks. The bottom action buttons are dispatched in
 * onClick by their current label text, which the callback sets per status, so labels and handlers
 * must stay in step. Every view lookup goes through findViewCached, and onDestroyView clears that
 * cache.
 */
package com.bravovel.freshstore.ui.order

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.LeftBean2
import com.bravovel.freshstore.bean.OrderColonelData
import com.bravovel.freshstore.bean.OrderInfo
import com.bravovel.freshstore.bean.OrderItemValue
import com.bravovel.freshstore.bean.TimeBean
import com.bravovel.freshstore.cview.LeftRightView
import com.bravovel.freshstore.lib.base.entities.GetActivityShareResult
import com.bravovel.freshstore.main.shopcart.ShopCartFragment
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.ApiObserver
import unnamed.ApiService
import unnamed.AppConfig
import unnamed.Analytics
import unnamed.BaseFragment
import unnamed.BottomPayTypeDialog
import unnamed.BroadcastCallback
import unnamed.CommentRouter
import unnamed.ConfirmDialog
import unnamed.ConfirmOrderFragment
import unnamed.CustomerServiceFragment
import unnamed.DateFormatter
import unnamed.DensityUtils as DensityUtil
import unnamed.DialogFactory
import unnamed.EventTracker
import io.reactivex.schedulers.Schedulers as IoScheduler
import unnamed.JsonUtils as JsonParser
import unnamed.KeyboardUtils2
import io.reactivex.android.schedulers.AndroidSchedulers as MainScheduler
import unnamed.ObservableFactory
import unnamed.OnItemSelectListener
import unnamed.OrderItemAdapter
import unnamed.OrderListPresenter
import unnamed.OrderService
import unnamed.PickPointCache
import unnamed.PriceFormatter
import unnamed.QueryCallback
import unnamed.RxBus
import unnamed.ActivityShareApi as ShareService
import unnamed.ShareUtils
import unnamed.SpanUtils
import com.blankj.utilcode.util.BarUtils as StatusBarUtil
import unnamed.ToastHelper as ToastUtils2
import unnamed.FreightTipDialog as FreightTipDialogFragment
import unnamed.TimePickerDialog
import unnamed.showToastIfNotBlank
import unnamed.subscribeStringResult
import unnamed.getOrderInfo
import unnamed.selectDeliveryTime

class UnPayOrderDetailsFragment : BaseFragment(), View.OnClickListener,
    QueryCallback {
    /**
     * Null until OrderDetailCallback.onSuccess stores the loaded order. Click handlers read it
     * with safe calls, so a tap before loading passes null ids onward.
     */
    var orderInfo: OrderInfo? = null

    /**
     * Numeric timestamp strings, since they are parsed with toLong() before formatting. The
     * pending-payment branch seeds them from the order, the delivery time picker overwrites them,
     * and both are then sent with updateReserveTime.
     */
    var deliveryStart: String? = null
    var deliveryEnd: String? = null

    /**
     * Created in initView over an empty list and filled later through setData at the end of the
     * order callback.
     */
    var adapter: OrderItemAdapter? = null
    /**
     * Sends pay, cancel and reserve-time requests; cancel and reserve-time results come back
     * through this fragment's onSuccess(response, action).
     */
    var presenter: OrderListPresenter? = null
    var orderNo: String? = null
    /**
     * Overwritten with "ALIPAY_APP" or "WX_APP" by the pay-type choice in the tv_action1 handler,
     * just before payOrder is called.
     */
    var payType = "ALIPAY_APP" // 默认支付宝
    /**
     * Taken from the "pickPointId" argument; it is saved and used as the query when the user
     * contacts the leader.
     */
    var pickPointId: String? = null
    /**
     * Set by the share request in initView; updateShareIcon shows the icon only when this holds
     * data marked for display.
     */
    var shareResult: GetActivityShareResult? = null // 浮窗分享图标显示数据
    /**
     * Time the view was initialised, in milliseconds; trackPushRemainTime subtracts it from the
     * exit time.
     */
    private var startTime: Long = 0

    /**
     * 分享浮窗图标显示: 订单详情和分享信息都已获取且需要展示时
     */
    fun updateShareIcon() {
        // Called by both the share request and the order-detail callback, which may finish in
        // either order, so the icon appears only once the second of the two has arrived. If either
        // call fails, the icon stays in its layout default state.
        if (orderInfo != null && shareResult != null && shareResult!!.dataInfo != null && shareResult!!.dataInfo!!.display) {
            val shareIcon = (findViewCached(R.id.share_iv) as ImageView?)
            val layoutParams = shareIcon?.layoutParams as ViewGroup.MarginLayoutParams
            // Places the icon below the status bar: the status bar height plus 8dp converted to
            // pixels.
            layoutParams.topMargin =
                StatusBarUtil.getStatusBarHeight() + DensityUtil.dp2px(context, 8f)
            (findViewCached(R.id.share_iv) as ImageView?)?.layoutParams = layoutParams
            (findViewCached(R.id.share_iv) as ImageView?)?.visibility = View.VISIBLE
            (findViewCached(R.id.share_iv) as ImageView?)?.setOnClickListener {
                val data = shareResult?.dataInfo?.redpacketInfo
                ShareUtils.share(_mActivity,
                    shareResult?.dataInfo?.sharedTitle,
                    data?.sharedPicture,
                    data?.id,
                    data?.sharingId)
                // The share click is tracked only when an order number is present.
                orderNo?.let {
                    Analytics.trackShareClick(
                        shareResult?.dataInfo, it,
                        "浮窗分享", "iconClick"
                    )
                }
            }
        }
    }

    /**
     * The order matters: the presenter and adapter must exist before any response arrives, and the
     * listeners are attached before the order detail load starts.
     */
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        startTime = System.currentTimeMillis()
        // The key "orderNo" matches what newInstance stores, even though newInstance names its
        // parameter orderId.
        orderNo = arguments?.getString("orderNo")

        arguments?.getString("payType")
        pickPointId = arguments?.getString("pickPointId")

        // The fragment is passed as the presenter's callback target, together with the fragment's
        // disposable container.
        presenter = OrderListPresenter(this, compositeDisposable)

        // 获取浮窗分享的红包信息：如果有分享则显示分享图标
        ApiClient.instance.create(ShareService::class.java)
            .getActivityShare(orderNo)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .subscribe(object : ApiObserver<GetActivityShareResult>(compositeDisposable) {
                override fun onSuccess(result: GetActivityShareResult?) {
                    shareResult = result
                    updateShareIcon()
                }
            })

        val list: List<OrderItemValue> = ArrayList()
        (findViewCached(R.id.mRecyclerView) as RecyclerView?)?.layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        adapter = OrderItemAdapter(list)

        (findViewCached(R.id.mRecyclerView) as RecyclerView).adapter = adapter
        if (adapter != null) adapter!!.notifyDataChanged()

        // Each of the six views must exist in the layout, because the non-null assertion throws on
        // a missing one. All of them are routed to onClick.
        arrayOf(
            findViewCached(R.id.tv_action1) as TextView?,
            findViewCached(R.id.delivery_time_rl) as RelativeLayout?,
            findViewCached(R.id.lrv_payType) as LeftRightView?,
            findViewCached(R.id.tv_action2) as TextView?,
            findViewCached(R.id.tv_action3) as TextView?,
            findViewCached(R.id.tv_copy) as TextView?
        ).forEach {
            it!!.setOnClickListener(this)
        }

        // 加载订单详情
        loadOrderDetail(orderNo)
    }

    /**
     * Failures reported by the presenter are ignored, so the screen stays as it was.
     */
    override fun onFailure(errStr: String?) {
    }

    /**
     * Results are told apart by the action tag given to the presenter. Only "cancelOrder" gets a
     * reaction; an "updateReserveTime" result is accepted and ignored.
     */
    override fun onSuccess(response: String?, action: String?) {
        if ("cancelOrder" == action) {
            // Success is judged from the raw text only. A response whose text begins with "200000"
            // counts as success; its message is shown, a refresh intent is broadcast, and the page
            // closes.
            if (!TextUtils.isEmpty(response) && response?.startsWith("200000")!!) {
                showToastIfNotBlank(responseMessage(response))
                val intent = Intent()
                intent.putExtra("actionType",
                    "cancelOrderSuccessAndRefresh")
                // Any RxBus subscriber receives an Intent whose actionType extra is
                // "cancelOrderSuccessAndRefresh".
                RxBus.getInstance().post(intent)

                // Leaves the detail page, since the cancelled order no longer needs its pending
                // actions.
                _mActivity.onBackPressed()
                return
            }
            // On any other response, only the server's message is shown, and the page stays open.
            showToastIfNotBlank(responseMessage(response))
        } else if ("updateReserveTime" == action) {
        }
    }

    /**
     * Reads the "message" field of a JSON response. A null response is parsed as an empty string,
     * which throws. Any parse failure yields an empty string.
     */
    private fun responseMessage(response: String?): String {
        return try {
            JSONObject(response ?: "").optString("message")
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 推送进入详情页的停留时长埋点
     */
    fun trackPushRemainTime() {
        // Runs from onDestroyView. It records how long the page stayed open, but only when a
        // non-empty jumpType argument was given. For example, startTime 1,000 and endTime 6,000
        // give a remainTime of 5,000 ms. Any exception is printed and then dropped.
        try {
            val endTime = System.currentTimeMillis()
            val type: String? = arguments?.getString("jumpType")
            if (TextUtils.isEmpty(type)) {
                return
            }
            val phoneNumber = EventTracker.getInstance().getProperty("mobile")

            val objProperty = JSONObject()
            objProperty.put("type", type)
            objProperty.put("userId", AppConfig.userId)
            objProperty.put("phone_number", phoneNumber)
            objProperty.put("startTime", startTime)
            objProperty.put("endTime", endTime)
            objProperty.put("remainTime", endTime - startTime)
            // When no FCM config is set, push_id is put as null.
            objProperty.put("push_id",
                if (AppConfig.fcmConfig == null) null else AppConfig.fcmConfig!!.msgId)

            SensorsDataAPI.sharedInstance()
                .track("AppPushRemainTime", objProperty)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Dispatches on the view id. For the three action buttons it then dispatches on their trimmed
     * label text, which OrderDetailCallback sets per order status.
     */
    override fun onClick(view: View?) {
        when (view?.id) {

            R.id.tv_copy -> {
                val clipboard =
                    _mActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Copies the titleValue of lfv4 to the clipboard under the label "OrderId", and
                // only when that value is non-empty. If it is empty, no toast is shown.
                val text = (findViewCached(R.id.lfv4) as LeftRightView?)?.titleValue
                if (!TextUtils.isEmpty(text)) {
                    val id = ClipData.newPlainText("OrderId",
                        (findViewCached(R.id.lfv4) as LeftRightView?)?.titleValue)
                    clipboard.setPrimaryClip(id)
                    ToastUtils2.showToast(
                        _mActivity, _mActivity.getString(R.string.sailors_shop_order_copy_order_no_success)
                    )
                }
            }


            R.id.tv_action1 -> {
                // A null text becomes the string "null" after toString(), so it matches no branch
                // and the click does nothing.
                val actionClick = (findViewCached(R.id.tv_action1) as TextView?)?.text.toString().trim()
                if ("去支付" == actionClick) {
                    // The dialog's first option, index 0, selects Alipay; any other index selects
                    // WeChat.
                    val confirmDialog = ConfirmDialog(_mActivity, "支付宝", "微信")
                    confirmDialog.show()
                    ConfirmDialog.setOnPayTypeSelected(confirmDialog,
                        object : OnItemSelectListener {
                            override fun onPayTypeSelected(type: Int) {
                                payType = if (type == 0) "ALIPAY_APP" else "WX_APP"
                                presenter?.payOrder(
                                    orderInfo?.orderNo,
                                    orderInfo?.orderId,
                                    orderInfo?.paymentAmount.toString(),
                                    payType, _mActivity
                                )
                                // The dialog is dismissed only after payOrder has been called, and
                                // only from inside the selection callback.
                                confirmDialog.dismiss()
                            }
                        })

                } else if ("评论" == actionClick) {
                    startFragment(
                        CommentRouter.newInstance(
                        orderInfo?.orderId,orderInfo?.orderNo, orderInfo?.receiveTime))
                } else if ("申请售后" == actionClick) {
                    //售后商品选择页
                    startFragment(CustomerServiceFragment.newInstance(orderInfo?.orderId))

                } else if (actionClick == getString(R.string.sailors_shop_order_cancel_order)) {
                    // Only the confirm button sends the cancel request. It is tagged
                    // "cancelOrder", so its result is handled in onSuccess above. The reason
                    // argument is left empty.
                    DialogFactory.create(_mActivity).confirm(
                        null,
                        _mActivity.getString(R.string.sailors_shop_order_cancel_order_confirm),
                        _mActivity.getString(R.string.sailors_shop_common_yes),
                        _mActivity.getString(R.string.sailors_shop_common_no),
                        { dialog, _ ->
                            presenter?.cancelOrder(
                                orderInfo?.orderId,
                                "",
                                orderInfo?.orderNo,
                                "cancelOrder"
                            )
                        },
                        { dialog, _ ->
                        })
                } else if (actionClick == getString(R.string.sailors_shop_order_one_more_order)) {

                    // Reordering opens the shop cart with this order's id.
                    val fragment = ShopCartFragment.createWithOrderId(orderInfo?.orderId)
                    startFragment(fragment)

                } else if (actionClick == getString(R.string.sailors_shop_foreman_to_contact_with_leader)) {
                    // The pick point id is stored before the foreman lookup. The foreman's phone
                    // number is then passed to the dialer. A null body is skipped, parse errors
                    // are only printed, and request errors are shown as a toast.
                    pickPointId?.let { PickPointCache.savePickPointId(it) }
                    val observable = ApiClient.instance.create(ApiService::class.java).getForemanInfo(pickPointId)
                    subscribeStringResult(observable, onResult@{ json ->
                        if (json == null) return@onResult
                        try {
                            val data = JsonParser.fromJson(json, OrderColonelData::class.java)
                            KeyboardUtils2.dial(activity, data.dataInfo.foremanPhoneNum)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }, { e ->
                        ToastUtils2.showToast(_mActivity, e.toString())
                    }, compositeDisposable)
                }
            }

            R.id.tv_action2 -> {
                // This handler matches the same labels as tv_action1, but its pay branch opens a
                // new ConfirmOrderFragment with no arguments, and the rider label has no action.
                val actionClick = (findViewCached(R.id.tv_action2) as TextView?)?.text.toString().trim()

                if ("去支付" == actionClick) {
                    startFragment(ConfirmOrderFragment())
                } else if ("评论" == actionClick) {
                    startFragment(
                        CommentRouter.newInstance(
                        orderInfo?.orderId,orderInfo?.orderNo, orderInfo?.receiveTime))
                } else if ("申请售后" == actionClick) {
                    //售后商品选择页
                    startFragment(CustomerServiceFragment.newInstance(orderInfo?.orderId))
                } else if (actionClick == getString(R.string.sailors_shop_order_cancel_order)) {
                    DialogFactory.create(_mActivity).confirm(
                        null,
                        _mActivity.getString(R.string.sailors_shop_order_cancel_order_confirm),
                        _mActivity.getString(R.string.sailors_shop_common_yes),
                        _mActivity.getString(R.string.sailors_shop_common_no),
                        { dialog, _ ->
                            presenter?.cancelOrder(
                                orderInfo?.orderId,
                                "",
                                orderInfo?.orderNo,
                                "cancelOrder"
                            )
                        }, { dialog, _ ->
                        })
                } else if (actionClick == getString(R.string.sailors_shop_order_one_more_order)) {
                    val fragment = ShopCartFragment.createWithOrderId(orderInfo?.orderId)
                    startFragment(fragment)
                } else if ("联系骑手" == actionClick) {
                }
            }

            R.id.tv_action3 -> {
                // The third button reacts only to the after-sales label.
                val actionClick = (findViewCached(R.id.tv_action3) as TextView?)?.text.toString().trim()
                if ("申请售后" == actionClick) {
                    startFragment(CustomerServiceFragment.newInstance(orderInfo?.orderId))
                }
            }

            //配送时间选择
            R.id.delivery_time_rl -> {
                // Orders with orderType "2" cannot change their delivery time; a toast is shown
                // instead of the picker.
                if ("2" == orderInfo?.orderType) {
                    showToastIfNotBlank("预售订单暂不支持修改配送时间！")
                } else {
                    // The picker is built from deliveryTimeList, which only the pending-payment
                    // branch of the order callback fills, with the first item preselected.
                    timePickerDialog = TimePickerDialog(_mActivity)
                    timePickerDialog!!.setItems(deliveryTimeList, 0)
                    timePickerDialog?.show()
                    // The lambda's startTime parameter shadows the fragment's startTime field, so
                    // the field used by trackPushRemainTime is not changed here. The picked window
                    // is stored, shown, and sent to the server, and the server's reply is ignored
                    // in onSuccess.
                    timePickerDialog?.addOnClickListener { startTime, endTime, displayText ->
                        deliveryStart = startTime
                        deliveryEnd = endTime
                        val timeTextView = (findViewCached(R.id.delivery_time_tv) as TextView?)
                        // Shows the relative day for the start timestamp, followed by the picker's
                        // own display text in brackets.
                        val formattedText = "${startTime?.let { DateFormatter.formatRelativeDay(it.toLong()) }} (${displayText})"
                        timeTextView?.text = formattedText
                        timePickerDialog?.dismiss()
                        presenter?.updateReserveTime(orderInfo?.orderId, deliveryStart, deliveryEnd)
                    }
                }
            }

            R.id.lrv_payType -> {
                // The dialog is only shown. Nothing here reads its choice, so payType changes only
                // through the tv_action1 pay dialog.
                val dg = BottomPayTypeDialog(_mActivity)
                dg.show()
            }

            else -> {
            }
        }
    }

    /**
     * Cached views belong to the view hierarchy being destroyed, so the cache is cleared here.
     * Otherwise a recreated view would be served the old instances.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        trackPushRemainTime()
        clearViewCache()
    }


    /**
     * A new picker is created on every tap of the delivery time row.
     */
    var timePickerDialog: TimePickerDialog? = null
    /**
     * Groups of delivery slots returned by selectDeliveryTime; the slot with a remark is marked as
     * checked when the groups are loaded.
     */
    var deliveryTimeList: List<LeftBean2>? = null

    /**
     * OrderStatus
     * 10=待付款，20=待发货，21=待自提，30=待收货，40=已完成，70=已取消
     */
    private inner class OrderDetailCallback(
        private val params: ArrayMap<String, String?>
    ) : BroadcastCallback<OrderInfo>(compositeDisposable) {

        /**
         * Fills the page in four steps: shared rows such as freight, buyer, amounts and pay type,
         * then the status-specific buttons and texts, then the self-pickup overrides, and finally
         * the item list. Later steps can overwrite views set by earlier ones.
         */
        override fun onSuccess(orderInfo: OrderInfo?) {
            this@UnPayOrderDetailsFragment.orderInfo = orderInfo
            updateShareIcon() // 订单详情获取到之后才显示分享小图标
            // The freight row is shown when isFreight is non-empty and not "0". Its info icon
            // appears only when feeRule is non-empty, and tapping it opens the fee-rule dialog.
            if (("0" != orderInfo?.isFreight) && !TextUtils.isEmpty(orderInfo?.isFreight)) {
                (findViewCached(R.id.rl_Delivery) as RelativeLayout?)?.visibility = View.VISIBLE
                (findViewCached(R.id.lfv_Delivery) as LeftRightView?)?.rightTextValue =
                    orderInfo?.freightFeeConvert
                (findViewCached(R.id.iv_Delivery) as ImageView?)?.visibility =
                    (if (!TextUtils.isEmpty(orderInfo?.feeRule)) View.VISIBLE else View.GONE)
                (findViewCached(R.id.iv_Delivery) as ImageView?)?.setOnClickListener { FreightTipDialogFragment.newInstance(orderInfo?.feeRule).show(childFragmentManager, "FreightTipDialogFragment") }
            } else {
                (findViewCached(R.id.rl_Delivery) as RelativeLayout?)?.visibility = View.GONE
            }

            (findViewCached(R.id.tv_buyerInfo) as TextView?)?.text =
                (orderInfo?.receiverName + " " + orderInfo?.receiverPhone)
            (findViewCached(R.id.tv_buyerAddress) as TextView?)?.text =
                (orderInfo?.receiverStreet + " " + orderInfo?.receiverAddress)
            (findViewCached(R.id.lfv1) as LeftRightView?)?.rightTextValue =
                PriceFormatter.format(orderInfo?.productAmount?.toDouble()?.toString())
            (findViewCached(R.id.lfv2) as LeftRightView?)?.rightTextValue =
                PriceFormatter.format(orderInfo?.discountAmount?.toDouble()?.toString())
            (findViewCached(R.id.lfv3) as LeftRightView?)?.rightTextValue =
                PriceFormatter.format(orderInfo?.paymentAmount?.toDouble()?.toString())
            (findViewCached(R.id.lfv4) as LeftRightView?)?.rightTextValue = orderInfo?.orderNo
            (findViewCached(R.id.lfv5) as LeftRightView?)?.rightTextValue =
                DateFormatter.formatWithPattern(orderInfo?.postTime, "dd-MM-yyyy HH:mm:ss")
            // Pay type "1" and "2" map to their payment names; "0", null and any other value
            // display "COD".
            when (orderInfo?.payType) {
                "0" -> (findViewCached(R.id.lrv_payType) as LeftRightView?)?.rightTextValue =
                    "COD"

                "1" -> (findViewCached(R.id.lrv_payType) as LeftRightView?)?.rightTextValue =
                    "支付宝"

                "2" -> (findViewCached(R.id.lrv_payType) as LeftRightView?)?.rightTextValue =
                    "微信"

                else -> (findViewCached(R.id.lrv_payType) as LeftRightView).rightTextValue =
                    "COD"
            }

            (findViewCached(R.id.tv_action1) as TextView?)?.visibility = View.VISIBLE

            // tv_action1 is made visible just before this switch; each status then sets its
            // labels, and the "70" branch may hide it again. Statuses not listed here leave the
            // shared rows as they are.
            when (orderInfo?.orderStatus) {
                "10" -> {
                    (findViewCached(R.id.ll_unPay) as LinearLayout?)?.visibility = View.VISIBLE
                    (findViewCached(R.id.ll_PayCOMPLETE) as LinearLayout?)?.visibility = View.GONE
                    val paymoney = (findViewCached(R.id.tv_unpay_paymoney) as TextView?)
                    paymoney?.text = ("需支付: " +
                        PriceFormatter.format(orderInfo.paymentAmount?.toDouble()?.toString()))

                    // The same map that carried orderId for the detail request is reused here. It
                    // is cleared first, so only userId and shopId are sent.
                    params.clear()
                    params["userId"] = AppConfig.userId
                    params["shopId"] = AppConfig.getShopId()
                    val observable = ApiClient.instance.create(OrderService::class.java).selectDeliveryTime(params)
                    // Stores the slot groups, then marks as checked the first slot with a
                    // non-empty remark, scanning group by group and stopping at the first match.
                    // For example, with groups A [no remark, no remark] and B [no remark, "x"],
                    // only B's second slot is checked. Errors are ignored.
                    subscribeStringResult(observable, onResult@{ json ->
                        if (json == null) return@onResult
                        val timeBean = JsonParser.fromJson(json, TimeBean::class.java)
                        deliveryTimeList = timeBean.dataInfo.storeDeliveryTimes
                        deliveryTimeList?.let { list ->
                            for (bean in list) {
                                val rightBean = bean.storeDeliveryTimes.firstOrNull { !TextUtils.isEmpty(it.remark) }
                                if (rightBean != null) {
                                    rightBean.check = true
                                    return@onResult
                                }
                            }
                        }
                    }, { _ -> }, compositeDisposable)

                    // Seeds the delivery window from the order. An empty start shows a red "out of
                    // business hours" text instead of a time.
                    deliveryStart = this@UnPayOrderDetailsFragment.orderInfo?.deliveryStartTime
                    deliveryEnd = this@UnPayOrderDetailsFragment.orderInfo?.deliveryEndTime

                    if (TextUtils.isEmpty(deliveryStart)) {
                        val deliveryTimeTextView = (findViewCached(R.id.delivery_time_tv) as TextView?)
                        deliveryTimeTextView?.text = "不在营业时间内"
                        deliveryTimeTextView?.setTextColor(Color.rgb(0xff, 0x64, 0x64))
                    } else {
                        // Built from the relative day of the start, followed by the start and end
                        // times as HH:mm in brackets.
                        val deliveryTimeText = "${deliveryStart?.let { DateFormatter.formatRelativeDay(it.toLong()) }} (${DateFormatter.formatWithPattern(deliveryStart, "HH:mm")}-${DateFormatter.formatWithPattern(deliveryEnd, "HH:mm")})"
                        val deliveryTimeTextView = (findViewCached(R.id.delivery_time_tv) as TextView?)
                        deliveryTimeTextView?.text = deliveryTimeText
                        deliveryTimeTextView?.setTextColor(Color.WHITE)
                    }

                    (findViewCached(R.id.tv_action1) as TextView?)?.text = "去支付"
                    (findViewCached(R.id.tv_action1) as TextView?)?.setTextColor(Color.WHITE)
                    (findViewCached(R.id.tv_action2) as TextView?)?.visibility = View.VISIBLE
                    (findViewCached(R.id.tv_action3) as TextView?)?.visibility = View.GONE
                    (findViewCached(R.id.tv_action2) as TextView?)?.text = getString(R.string.sailors_shop_order_cancel_order)
                    (findViewCached(R.id.tv_status) as TextView?)?.text = "待支付"
                    // 待支付倒计时

                    val countdownSubscribe = ObservableFactory.countdown(
                        (orderInfo.expiredTime - orderInfo.nowTime) / 1000
                    )
                        .subscribe { time ->
                            "$time" + "WWWW"
                            // While time remains, the text from index 5, the opening bracket, to
                            // the end is coloured, so only the mm:ss part is highlighted. At zero
                            // the order is shown as closed and the pay button is disabled.
                            if (time > 0) {
                                val result = "待支付: (${DateFormatter.formatMinutesSeconds(time)})"
                                (findViewCached(R.id.tv_unpay_statusTime) as TextView?)?.text = SpanUtils.applyColorSpan(result, 5, result.length, Color.parseColor("#FF6060"))
                            } else {
                                (findViewCached(R.id.tv_unpay_statusTime) as TextView?)?.text = "订单超时已关闭"
                                ToastUtils2.showToast(_mActivity, "该订单超时未支付,订单已关闭")
                                (findViewCached(R.id.tv_action1) as TextView?)?.setBackgroundResource(R.drawable.shape_verify_btn_press)
                                (findViewCached(R.id.tv_action1) as TextView?)?.isEnabled = false
                            }
                        }
                    // Adding the subscription to the fragment's container lets the countdown stop
                    // together with the fragment's other requests.
                    compositeDisposable.add(countdownSubscribe)
                    (findViewCached(R.id.tv_receiveTime) as TextView?)?.text = (DateFormatter.formatWithPattern(orderInfo.deliveryStartTime.toString(),
                        "dd-MM-yyyy") + " " + DateFormatter.formatWithPattern(
                        orderInfo.deliveryStartTime.toString(),
                        "HH:mm"
                    ) + "-" + DateFormatter.formatWithPattern(
                        orderInfo.deliveryEndTime.toString(),
                        "HH:mm"
                    ))
                    (findViewCached(R.id.tv_selectTimeText) as TextView?)?.text = "选择送达时间"
                }
                "20" -> {
                    (findViewCached(R.id.tv_action1) as TextView?)?.text =
                        getString(R.string.sailors_shop_foreman_to_contact_with_leader)
                    (findViewCached(R.id.tv_action1) as TextView?)?.setTextColor(Color.WHITE)
                    (findViewCached(R.id.tv_action1) as TextView?)?.visibility = View.VISIBLE
                    (findViewCached(R.id.tv_action2) as TextView?)?.visibility = View.GONE
                    (findViewCached(R.id.tv_action3) as TextView?)?.visibility = (View.GONE)
                    (findViewCached(R.id.tv_status) as TextView?)?.text =
                        getString(R.string.user_center_order_wait_send)

                    (findViewCached(R.id.tv_receiveTime) as TextView?)?.text =
                        (DateFormatter.formatWithPattern(orderInfo.deliveryStartTime.toString(),
                            "dd-MM-yyyy") +
                            " " +
                            DateFormatter.formatWithPattern(orderInfo.deliveryStartTime.toString(),
                                "HH:mm") +
                            "-" +
                            DateFormatter.formatWithPattern(orderInfo.deliveryEndTime.toString(), "HH:mm"))
                }
                "21" -> {
                    (findViewCached(R.id.ll_selfLayout) as LinearLayout?)?.visibility = View.VISIBLE // 选择自提点显示
                    (findViewCached(R.id.ll_NoSelf) as LinearLayout?)?.visibility = View.GONE // 不选择自提点隐藏
                    (findViewCached(R.id.ll_unPay) as LinearLayout?)?.visibility = (View.GONE)
                    (findViewCached(R.id.rl_deliverTime) as RelativeLayout?)?.visibility = (View.GONE)
                    (findViewCached(R.id.tv_action1) as TextView?)?.text = getString(R.string.sailors_shop_order_cancel_order)
                    (findViewCached(R.id.tv_status) as TextView?)?.text = getString(R.string.sailors_shop_order_pick_goods)
                    (findViewCached(R.id.tv_selfStoreName) as TextView).text = orderInfo.pickInfo?.shopName
                    (findViewCached(R.id.tv_selfStoreAddress) as TextView).text = orderInfo.pickInfo?.shopAddress
                    // The self-pickup discount row is shown only when reductPrice is non-empty and
                    // not "0".
                    if (!TextUtils.isEmpty(orderInfo.reductPrice) && "0" != orderInfo.reductPrice) {
                        (findViewCached(R.id.lfv_self) as LeftRightView?)?.rightTextValue = PriceFormatter.format(orderInfo.reductPriceCovert).toString()
                        (findViewCached(R.id.lfv_self) as LeftRightView?)?.visibility = (View.VISIBLE)
                    } else {
                        (findViewCached(R.id.lfv_self) as LeftRightView?)?.visibility = (View.GONE)
                    }
                    (findViewCached(R.id.tv_selfStoreTime) as TextView?)?.text = (getString(R.string.sailors_shop_confirm_order_pickup_time) +
                            DateFormatter.formatWithPattern(orderInfo.deliveryStartTime.toString(),
                                "dd-MM-yyyy") +
                            " " +
                            DateFormatter.formatWithPattern(orderInfo.deliveryStartTime.toString(),
                                "HH:mm") +
                            "-" +
                            DateFormatter.formatWithPattern(orderInfo.deliveryEndTime.toString(), "HH:mm"))
                }
                "30" -> {
                    (findViewCached(R.id.tv_action1) as TextView?)?.text = "联系骑手"
                    (findViewCached(R.id.tv_status) as TextView?)?.text =
                        getString(R.string.user_center_order_wait_receive)

                    (findViewCached(R.id.tv_action2) as TextView?)?.visibility =
                        View.GONE

                    (findViewCached(R.id.tv_action3) as TextView?)?.visibility =
                        View.GONE

                    (findViewCached(R.id.tv_receiveTime) as TextView).text =
                        (DateFormatter.formatWithPattern(orderInfo.deliveryStartTime.toString(),
                            "dd-MM-yyyy") +
                            " " +
                            DateFormatter.formatWithPattern(orderInfo.deliveryStartTime.toString(),
                                "HH:mm") +
                            "-" +
                            DateFormatter.formatWithPattern(orderInfo.deliveryEndTime.toString(), "HH:mm"))
                }
                "40" -> {
                    (findViewCached(R.id.tv_status) as TextView?)?.text =
                        getString(R.string.sailors_shop_common_finished)
                    (findViewCached(R.id.tv_action1) as TextView?)?.text =
                        getString(R.string.sailors_shop_order_one_more_order)
                    (findViewCached(R.id.tv_action1) as TextView?)?.visibility =
                        View.VISIBLE

                    (findViewCached(R.id.tv_action2) as TextView?)?.visibility =
                        View.GONE

                    (findViewCached(R.id.tv_action3) as TextView?)?.visibility =
                        View.GONE

                    (findViewCached(R.id.tv_receiveTime) as TextView?)?.text =
                        (DateFormatter.formatWithPattern(orderInfo.deliveryStartTime.toString(),
                            "dd-MM-yyyy") +
                            " " +
                            DateFormatter.formatWithPattern(orderInfo.deliveryStartTime.toString(),
                                "HH:mm") +
                            "-" +
                            DateFormatter.formatWithPattern(orderInfo.deliveryEndTime.toString(), "HH:mm"))
                }
                "70" -> {
                    (findViewCached(R.id.tv_action1) as TextView?)?.text =
                        getString(R.string.sailors_shop_order_one_more_order)
                    (findViewCached(R.id.tv_action1) as TextView?)?.visibility =
                        (if ("2" == orderInfo.orderType) View.GONE else View.VISIBLE)
                    (findViewCached(R.id.tv_action1) as TextView?)?.setTextColor(Color.WHITE)

                    (findViewCached(R.id.rl_deliverTime) as RelativeLayout).visibility =
                        View.GONE
                    (findViewCached(R.id.tv_status) as TextView?)?.text =
                        getString(R.string.sailors_shop_foreman_close)
                    (findViewCached(R.id.tv_action2) as TextView?)?.visibility =
                        View.GONE

                    (findViewCached(R.id.tv_action3) as TextView?)?.visibility =
                        View.GONE

                    (findViewCached(R.id.tv_receiveTime) as TextView?)?.text =
                        (DateFormatter.formatWithPattern(orderInfo.deliveryStartTime.toString(),
                            "dd-MM-yyyy") +
                            " " +
                            DateFormatter.formatWithPattern(orderInfo.deliveryStartTime.toString(),
                                "HH:mm") +
                            "-" +
                            DateFormatter.formatWithPattern(orderInfo.deliveryEndTime.toString(), "HH:mm"))
                }
                else -> {}
            }

            // Self-pickup orders (logisticType "1") in any status other than "21" get the same
            // pickup fields that the "21" branch already sets, and the delivery time rows are
            // hidden.
            if ("1" == orderInfo?.logisticType && "21" != orderInfo.orderStatus) {
                (findViewCached(R.id.tv_selfStoreName) as TextView).text = orderInfo.pickInfo?.shopName

                (findViewCached(R.id.tv_selfStoreAddress) as TextView).text =
                    orderInfo.pickInfo?.shopAddress

                (findViewCached(R.id.tv_selfStoreTime) as TextView?)?.text =
                    (getString(R.string.sailors_shop_confirm_order_pickup_time) +
                        DateFormatter.formatWithPattern(orderInfo.deliveryStartTime.toString(),
                            "dd-MM-yyyy") +
                        " " +
                        DateFormatter.formatWithPattern(orderInfo.deliveryStartTime.toString(),
                            "HH:mm") +
                        "-" +
                        DateFormatter.formatWithPattern(orderInfo.deliveryEndTime.toString(),
                            "HH:mm"))

                (findViewCached(R.id.ll_selfLayout) as LinearLayout?)?.visibility =
                    View.VISIBLE

                (findViewCached(R.id.delivery_time_rl) as RelativeLayout?)?.visibility =
                    View.GONE

                (findViewCached(R.id.rl_deliverTime) as RelativeLayout).visibility =
                    View.GONE

                (findViewCached(R.id.ll_NoSelf) as LinearLayout?)?.visibility =
                    View.GONE

                if (!TextUtils.isEmpty(orderInfo.reductPrice) && "0" != orderInfo.reductPrice) {
                    (findViewCached(R.id.lfv_self) as LeftRightView?)?.rightTextValue = PriceFormatter.format(orderInfo.reductPriceCovert).toString()
                    (findViewCached(R.id.lfv_self) as LeftRightView?)?.visibility = View.VISIBLE
                } else {
                    (findViewCached(R.id.lfv_self) as LeftRightView?)?.visibility = View.GONE
                }
            }

            // The item list is set last, after all header fields.
            adapter?.setData(orderInfo?.orderItemList)
        }

        /**
         * A failed detail load is ignored, so the page keeps its layout defaults.
         */
        override fun onFailure(errStr: String?) {
        }
    }

    /**
     * The caller passes the order number, which is sent under the key "orderId". The same params
     * map is handed to the callback, which reuses it for the delivery time request.
     */
    private fun loadOrderDetail(orderId: String?) {
        val params = ArrayMap<String, String?>()
        params["orderId"] = orderId

        val observable = ApiClient.instance.create(OrderService::class.java).getOrderInfo(params)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
        // Results are observed on the main thread, so the callback can change views directly.
        observable.subscribe(OrderDetailCallback(params))
    }

    companion object {
        /**
         * The orderId parameter is stored under the "orderNo" key that initView reads. The payType
         * argument is stored but not used by initView. Leaving jumpType null turns off the push
         * stay-time tracking.
         */
        fun newInstance(
            orderId: String?,
            payType: String?,
            pickPointId: String?,
            jumpType: String? = null
        ): UnPayOrderDetailsFragment {
            val arguments = Bundle()
            arguments.putString("orderNo", orderId)
            arguments.putString("payType", payType)
            arguments.putString("pickPointId", pickPointId)
            arguments.putString("jumpType", jumpType)
            val fragment = UnPayOrderDetailsFragment()
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * Maps view ids to views found in the current view hierarchy; clearViewCache empties it in
     * onDestroyView.
     */
    private val viewCache = mutableMapOf<Int, View>()
    override fun getLayoutId(): Int {
        return R.layout.unpayorderdetailsfragment
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Returns the cached view, or looks it up in the fragment's view and caches it. If the view is
     * not created yet or the id is absent, the result is null and nothing is cached, so the lookup
     * is retried on the next call.
     */
    fun findViewCached(id: Int): View? {
        return viewCache[id] ?: view?.findViewById<View>(id)?.also {
            viewCache[id] = it
        }
    }

}
