/*
 * Confirms an order before it is placed. ConfirmOrderFragment reads the order type and lines from
 * its arguments. loadSummary then chains two calls: the shop query, whose reply ShopInfoMapper
 * uses to fill the pick-up time, and the order check built by OrderRequestFactory, whose reply
 * onSummary shows. Both helpers read the fragment's state (lines, coupon, selected pick point), so
 * they must run after initView has filled it. Results coming back from the pick-point, add-on and
 * coupon pages (12001, 12002, 12003) update that state and rerun loadSummary. submitOrder hands
 * the order to OrderListPresenter, whose onSuccess leads on to payment.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.AddressInfo
import com.bravovel.freshstore.bean.AddressListDataInfo
import com.bravovel.freshstore.bean.CheckDataChildInfo
import com.bravovel.freshstore.bean.CheckDataInfoResponse
import com.bravovel.freshstore.bean.ChoosePayType
import com.bravovel.freshstore.bean.FreightInfo
import com.bravovel.freshstore.bean.OrderItem
import com.bravovel.freshstore.bean.PayChannels
import com.bravovel.freshstore.bean.PayInfoBean
import com.bravovel.freshstore.bean.ProductCanBuyBean
import com.bravovel.freshstore.bean.ProductCart
import com.bravovel.freshstore.bean.QueryShopInfoByIdModel
import com.bravovel.freshstore.data.DialogButBean
import com.bravovel.freshstore.ui.order.ConfirmOrderGoodsView
import com.bravovel.freshstore.ui.order.UnPayOrderDetailsFragment
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import okhttp3.ResponseBody
import io.reactivex.ObservableSource
import io.reactivex.Observable
import unnamed.ApiClient as HttpClient
import unnamed.SpUtil as SpUtils

/**
 * Runs on the main thread, because loadSummary observes there just before this step, and it writes
 * tvPickUpTime. It passes the raw JSON on unchanged, so the order check still runs when returnCode
 * is not 200000; in that case the window and label are left as they were.
 */
class ShopInfoMapper(private val orderType: String, private val fragment: ConfirmOrderFragment) : Function1<ResponseBody, ObservableSource<out String>> {
    override fun invoke(it: ResponseBody): ObservableSource<out String> {
        // string() consumes the body, so it is read once here and the same text is emitted at the
        // end.
        val jsonValue = it.string()
        val model = JsonUtils.fromJson(jsonValue, QueryShopInfoByIdModel::class.java)
        if (200000 == model.returnCode) {
            if ("2" == orderType) {
                // For a buy-now ("2") the day comes from the deliveryEndTime argument and the
                // hours from the shop's selfPick start and end times.
                val defaultDate = fragment.arguments?.getString("deliveryEndTime") ?: ""
                // Only the first five characters of the formatted date are shown before the hours,
                // so date1 must have at least five characters or substring throws.
                val date1 = TimeFormatter.formatDate(defaultDate)
                (fragment.view?.findViewById<View>(R.id.tvPickUpTime) as TextView)
                    .setText("${date1.substring(0, 5)} ${model.dataInfo?.selfPick_startTime}-${model.dataInfo?.selfPick_endTime}")
                // The window is stored as stamps of that day at the shop's start and end hours;
                // the fields are public so this mapper can set them.
                fragment.startTimeMillis = TimeFormatter.dateToStamp("$date1 ${model.dataInfo?.selfPick_startTime}")
                fragment.endTimeMillis = TimeFormatter.dateToStamp("$date1 ${model.dataInfo?.selfPick_endTime}")
            } else {
                // For a cart order the window starts now and ends at the shop's selfPick end time
                // as parsed by strToDateLong, and the label shows only the hours.
                fragment.startTimeMillis = System.currentTimeMillis()
                fragment.endTimeMillis = TimeFormatter.strToDateLong(model.dataInfo?.selfPick_endTime)
                (fragment.view?.findViewById<View>(R.id.tvPickUpTime) as TextView).setText("${model.dataInfo?.selfPick_startTime}-${model.dataInfo?.selfPick_endTime}")
            }
        }
        return Observable.just(jsonValue)
    }
}

/**
 * Builds the order-check body from the fragment's current state and calls checkOrderInfo on the io
 * scheduler. Its input string is not read, so the shop reply only sets the order of the two calls.
 */
class OrderRequestFactory(private val orderType: String, private val fragment: ConfirmOrderFragment) : Function1<String, ObservableSource<out ResponseBody>> {
    override fun invoke(it: String): ObservableSource<out ResponseBody> {
        val params = ArrayMap<String, Any?>()
        // A buy-now sends its lines as orderItemList, no coupon, and selfSufficient false. A cart
        // order sends the chosen coupon ("" when none), selfSufficient true, and no item list.
        if ("2" == orderType) {
            params["shopId"] = AppConfig.getShopId()
            params["userId"] = "1"
            params["couponNo"] = ""
            params["isCheckCoupon"] = "true"
            params["selfSufficient"] = "false"
            params["orderType"] = orderType
            params["orderItemList"] = fragment.getCutPriceProducts()
        } else {
            params["userId"] = "1"
            params["shopId"] = AppConfig.getShopId()
            params["couponNo"] = ObservableUtils.orDefault(fragment.getCouponNo(), "")
            params["isCheckCoupon"] = "true"
            params["selfSufficient"] = "true"
            params["orderType"] = orderType
        }
        params["longitude"] = AppConfig.getLongitude()
        params["latitude"] = AppConfig.getLatitude()
        params["paymentVersion"] = 2
        //自提点/地址id
        params["pickPointId"] = fragment.getSelectedAddress()?.pickPointId ?: SpUtils.getString(fragment.mContext, "pickPointId", "")
        return HttpClient.getInstance().create(OrderService::class.java).checkOrderInfo(params)
    }
}

/**
 * Every button of the check-failure dialog lands here. Only code 403010 leads on: it opens
 * MitraSelectFragment for result 12001, which onFragmentResult reads as the new pick point before
 * checking again.
 */
class ConfirmDialogListener(private val code: String, private val fragment: ConfirmOrderFragment) : CommonDialog.OnCommonDialogListener {

    override fun onItemClick(dialog: CommonDialog, position: Int, bean: DialogButBean?) {
        if ("403010" == code) {
            fragment.startForResult(MitraSelectFragment.newInstance("confirm"), 12001)
        }
    }
}

/**
 * Swallows every throwable it is given and does nothing with it.
 */
object ErrorIgnoreHandler : Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {

    }
}

/**
 * The order confirmation page: the lines to order (the cart's selected lines, or the products of a
 * buy-now), the pick-up window of the shop, the way to get the goods (picked up or delivered, with
 * the delivery address), the coupon, and the amounts the server works out for them
 * (order/app/v4/checkOrderInfo). Submitting makes the order (order/app/v2/add), shows the invite
 * popup after an order where there is one (InviteAfterOrderDialog), and offers its pay types
 * (PayTypeDialog): a chosen one is paid through PaymentHelper, closing the dialog opens the
 * unpaid order's details (UnPayOrderDetailsFragment: its time to pay, delivery time, cancel).
 */
class ConfirmOrderFragment : BaseFragment(), QueryCallback, ConfirmOrderGoodsView.OrderActionListener {
    /**
     * Pick-up window in milliseconds as set by ShopInfoMapper; both stay 0 until a shop reply with
     * returnCode 200000 arrives.
     */
    var startTimeMillis: Long = 0
    var endTimeMillis: Long = 0

    /** "2" for a buy-now of the given products, "0" for the cart's selected lines. */
    private var orderType = "0"
    /**
     * The adapter holds this same list, so initView clears and refills it rather than replacing
     * it.
     */
    private val lines = ArrayList<ProductCart>()
    /**
     * Chosen coupon number, null when none; onFragmentResult turns an empty result into null.
     */
    private var couponNo: String? = null
    /**
     * Pick point from MitraSelectFragment (result 12001); while it is null, the saved pickPointId
     * preference is used.
     */
    private var selectedAddress: AddressListDataInfo? = null
    /**
     * Last successful order check. submitOrder and the add-on and coupon pages rely on it, so
     * submit does nothing before the first check succeeds.
     */
    private var summary: CheckDataChildInfo? = null

    /** The way chosen in the goods view: 1 picked up, 2 delivered to deliveryAddress. */
    private var logisticType = 1
    /**
     * Freight of the way the goods view last reported; while it is null, showAmounts falls back to
     * the check's freightAmount.
     */
    private var freightInfo: FreightInfo? = null
    /**
     * Set from the address list on start, or from an AddressWrapper posted on RxBus; it must be
     * set when logisticType is 2.
     */
    private var deliveryAddress: AddressInfo? = null

    fun getCouponNo(): String? = couponNo

    fun getSelectedAddress(): AddressListDataInfo? = selectedAddress

    /** The buy-now products as the order check takes them (orderItemList). */
    fun getCutPriceProducts(): List<Map<String, Any?>> = lines.map {
        // skuId is filled with productId as well, and a null num is sent as 0.
        mapOf("productId" to it.productId, "skuId" to it.productId, "num" to (it.num ?: 0))
    }

    override fun getLayoutId(): Int = R.layout.fragment_confirm_order

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // The arguments come from create in the companion object; a missing orderType means a cart
        // order.
        orderType = arguments?.getString("orderType") ?: "0"
        lines.clear()
        @Suppress("UNCHECKED_CAST")
        (arguments?.getSerializable("lines") as? ArrayList<ProductCart>)?.let { lines.addAll(it) }
        val goods = view.findViewById<RecyclerView>(R.id.rvConfirmGoods)
        goods.layoutManager = LinearLayoutManager(_mActivity)
        goods.adapter = ConfirmOrderLineAdapter(lines)
        // The count is the sum of the quantities, not the number of lines: lines of 2 and 3 show
        // 5.
        view.findViewById<TextView>(R.id.tvConfirmCount).text = getString(R.string.confirm_order_count, lines.sumOf { it.num ?: 0 })
        view.findViewById<View>(R.id.ivConfirmBack).setOnClickListener { pop() }
        view.findViewById<View>(R.id.tvConfirmSubmit).setOnClickListener { submitOrder() }
        // The add-on page gets the last check, the pick point (the chosen one, else the saved one)
        // and the coupon; coming back with 12002 reruns the check.
        view.findViewById<View>(R.id.llConfirmFreight).setOnClickListener {
            startForResult(FreightMakeUpFragment.create(summary, getSelectedAddress()?.pickPointId ?: pickPointId(), couponNo ?: ""), 12002)
        }
        view.findViewById<View>(R.id.llConfirmCoupon).setOnClickListener {
            startForResult(CouponOrderFragment.newInstance(summary?.couponDetailInfo, couponNo ?: ""), 12003)
        }
        // Receives an address chosen in ChooseAddressFragment (opened by onAddressClicked); the
        // subscription is held in compositeDisposable.
        compositeDisposable.add(RxBus.instance.ofType(AddressWrapper::class.java).subscribe { wrapper ->
            wrapper.address?.let { onDeliveryAddress(it) }
        })
        // The two loads run side by side. onSummary shows a delivery address that has already
        // arrived, and onDeliveryAddress shows one that arrives later.
        loadSummary()
        loadDeliveryAddress()
    }

    /**
     * The saved pick point, or "" when none is stored.
     */
    private fun pickPointId(): String = SpUtils.getString(mContext, "pickPointId", "") ?: ""

    private fun goodsView(): ConfirmOrderGoodsView? = view?.findViewById(R.id.goodsView)

    /** The shop's pick-up window first (it fills tvPickUpTime), then the order check. */
    fun loadSummary() {
        showLoading(getString(R.string.sailors_loading2))
        // The shop reply is handled on the main thread (it writes to views), the check request and
        // body read run on io, and the result comes back on the main thread. A failure anywhere in
        // the chain hides loading and shows its message.
        val call = HttpClient.getInstance().create(OrderService::class.java).queryShopInfoById(AppConfig.getShopId())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { ShopInfoMapper(orderType, this).invoke(it) }
            .observeOn(Schedulers.io())
            .flatMap { OrderRequestFactory(orderType, this).invoke(it) }
            .map { it.string() }
            .observeOn(AndroidSchedulers.mainThread())
        compositeDisposable.add(call.subscribe({ onSummary(it) }, {
            hideLoading()
            ToastUtils.showShort(it.message)
        }))
    }

    /** The user's default delivery address (else the first), for a delivered order. */
    private fun loadDeliveryAddress() {
        // Prefers the address with status 1, else the first one. An empty list leaves
        // deliveryAddress as it was, and errors are only printed.
        compositeDisposable.add(HttpClient.getInstance().create(AddressApi::class.java).getAddressList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val list = response.dataInfo.orEmpty()
                (list.firstOrNull { it.status == 1 } ?: list.firstOrNull())?.let { onDeliveryAddress(it) }
            }, { it.printStackTrace() }))
    }

    private fun onDeliveryAddress(address: AddressInfo) {
        deliveryAddress = address
        goodsView()?.showAddress(address)
    }

    private fun onSummary(result: String) {
        hideLoading()
        val response = JsonUtils.DEFAULT.fromJson(result, CheckDataInfoResponse::class.java)
        // Stops if the view is gone by the time the reply arrives.
        val root = view ?: return
        // A failed check shows its message in a one-button dialog and keeps the previous summary.
        // The code decides, in ConfirmDialogListener, whether pressing the button opens the
        // pick-point choice.
        if (response.returnCode != 200000) {
            val code = response.returnCode.toString()
            CommonDialog.create()
                .setMessage(response.message ?: "")
                .setData(listOf(DialogButBean(getString(R.string.message_affirm), ContextCompat.getColor(_mActivity, R.color.colorPrimary))))
                .setOnCommonDialogListener(ConfirmDialogListener(code, this))
                .showDialog(childFragmentManager)
            return
        }
        val info = response.dataInfo ?: return
        summary = info
        root.findViewById<TextView>(R.id.tvConfirmProductAmount).text = PriceFormatter.format(info.productAmount.toString())
        root.findViewById<TextView>(R.id.tvConfirmDiscountAmount).text = "- " + PriceFormatter.format(info.discountAmount.toString())
        // With a coupon applied, its amount is shown as a minus. Otherwise the number of usable
        // coupons is shown: a list of three coupons with two usable shows the text for 2.
        root.findViewById<TextView>(R.id.tvConfirmCoupon).text = when {
            info.couponAmount > 0 -> "- " + PriceFormatter.format(info.couponAmount.toString())
            else -> getString(R.string.confirm_order_coupon_count, info.couponDetailInfo?.couponList.orEmpty().count { it.usable })
        }
        root.findViewById<View>(R.id.llConfirmFreight).toggleVisible(info.freightInfo?.showSupplementOrder == true)
        root.findViewById<TextView>(R.id.tvConfirmFreightTip).text = info.freightInfo?.warn
        // Products that cannot be bought are listed one per line with their stock text, and submit
        // stays disabled while any remain.
        val lose = info.loseProducts.orEmpty()
        root.findViewById<TextView>(R.id.tvConfirmLose).toggleVisible(lose.isNotEmpty())
        root.findViewById<TextView>(R.id.tvConfirmLose).text = lose.joinToString("\n") { "${it.productName}: ${it.stockInfo}" }
        root.findViewById<TextView>(R.id.tvConfirmSubmit).isEnabled = lose.isEmpty()
        // The goods view tells the way now chosen (onPayChannelsChanged), which sets the freight
        // and the amount to pay.
        goodsView()?.bindData(info.logisticsProductGroupDTO, this)
        // The address is shown again after binding, so one that arrived before this check is not
        // lost.
        deliveryAddress?.let { goodsView()?.showAddress(it) }
        showAmounts()
    }

    /** The freight and the amount to pay of the way chosen (the check's own amounts until one is). */
    private fun showAmounts() {
        val info = summary ?: return
        val root = view ?: return
        // The chosen way's freightFee wins over the check's freightAmount.
        val freight = freightInfo?.freightFee ?: info.freightAmount.toString()
        // With product groups, the goods view gives the amount to pay; without them, the check's
        // paymentAmount is shown.
        val payment = if (info.logisticsProductGroupDTO != null) goodsView()?.getPaymentAmount() else info.paymentAmount.toString()
        root.findViewById<TextView>(R.id.tvConfirmFreightAmount).text = PriceFormatter.format(freight)
        root.findViewById<TextView>(R.id.tvConfirmPaymentAmount).text = PriceFormatter.format(payment)
    }

    override fun onAddressClicked() {
        start(ChooseAddressFragment.newInstance(true))
    }

    override fun onDeliveryFreeClicked() {
        startForResult(FreightMakeUpFragment.create(summary, getSelectedAddress()?.pickPointId ?: pickPointId(), couponNo ?: ""), 12002)
    }

    /**
     * Called by the goods view when the way changes; type 2 is delivery, for which submitOrder
     * then requires an address.
     */
    override fun onPayChannelsChanged(payChannels: List<PayChannels>?, freightInfo: FreightInfo?, type: Int) {
        logisticType = type
        this.freightInfo = freightInfo
        goodsView()?.showWarning(freightInfo?.warn, freightInfo?.showSupplementOrder == true)
        showAmounts()
    }

    /** Makes the order of the shown lines with the checked amounts and the chosen way (order/app/v2/add). */
    private fun submitOrder() {
        // Nothing happens until a check has succeeded.
        val info = summary ?: return
        val address = deliveryAddress
        // Choosing delivery without an address shows the goods view's address tip instead of
        // submitting.
        if (logisticType == 2 && address == null) {
            goodsView()?.setReceiveAddressTipShow(true)
            return
        }
        showLoading(getString(R.string.sailors_loading2))
        val items = ArrayList(lines.map { line ->
            OrderItem().apply {
                productId = line.productId
                productName = line.productName
                coverImage = line.coverImage
                num = line.num
                // actualPrice is parsed as a double and truncated to a Long, so "12.9" becomes 12.
                sellPrice = NumberUtils.parseDoubleSafe(line.actualPrice).toLong()
            }
        })
        val pickPoint = getSelectedAddress()?.pickPointId ?: pickPointId()
        // Uses the same rule as showAmounts: the goods view's amount when there are product groups
        // and it gives one, else the check's paymentAmount truncated to a whole number.
        val payment = goodsView()?.getPaymentAmount()?.takeIf { info.logisticsProductGroupDTO != null } ?: info.paymentAmount.toLong().toString()
        // When delivered, the receiver name, phone, address and id come from the delivery address.
        // Otherwise those are blank, and the pick point's address, name and id are sent.
        val delivered = logisticType == 2 && address != null
        // The discount sent is discountAmount plus couponAmount, truncated: 300.0 and 200.0 send
        // "500". The presenter reports back to onSuccess with tag createOrder, or to onFailure.
        OrderListPresenter(this, compositeDisposable).createOrder(
            "", "", info.productAmount.toLong().toString(), (info.discountAmount + info.couponAmount).toLong().toString(), payment,
            "0", null, if (delivered) address?.receiveName ?: "" else "", if (delivered) address?.receivePhone ?: "" else "",
            null, if (delivered) address?.showAddr else getSelectedAddress()?.pickAddr, null, "",
            getSelectedAddress()?.pickName ?: "", "1", "android", orderType, null, null, items, "", "", AppConfig.getShopId() ?: "",
            null, couponNo, null, null, null, null, null, null, ArrayMap(), false,
            if (delivered) address?.id ?: "" else pickPoint, logisticType, 0, false, null
        )
    }

    override fun onSuccess(value: String?, tag: String?) {
        hideLoading()
        // Only the createOrder reply is handled here.
        if ("createOrder" != tag || value == null) return
        val json = JSONObject(value)
        if (json.optInt("returnCode") != 200000) {
            ToastUtils.showShort(json.optString("message"))
            return
        }
        val order = json.optJSONObject("dataInfo") ?: return
        // pay is deferred so that it runs when the invite popup is dismissed, or at once when
        // there is no popup or its request fails.
        val pay = { askPayType(order.optString("orderId"), order.optString("orderNo"), order.optString("paymentAmount")) }
        // The invite popup after an order (coupon/invite/popupAfterOrder), when there is one, comes first.
        compositeDisposable.add(HttpClient.getInstance().create(CouponService::class.java).getPopupAfterOrder()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (!response.isSuccess || response.dataInfo == null) return@subscribe pay()
                InviteAfterOrderDialog.newInstance(response.dataInfo).apply {
                    setCallback(object : BaseDialogFragment2.EmptyCallback() {
                        override fun onDismiss() = pay()
                    })
                }.showDialog(childFragmentManager)
            }, { pay() }))
    }

    /** The order's pay types (order/app/pay/info) in PayTypeDialog; closing it opens the unpaid order's details. */
    private fun askPayType(orderId: String, orderNo: String, paymentAmount: String) {
        // A failed pay-info reply skips the dialog and replaces this page with the order's
        // details.
        HttpClient.getInstance().create(OrderService::class.java).getPayInfo(orderNo).subscribeStringResult({ body ->
            val payInfo = body?.let { JsonUtils.fromJson(it, PayInfoBean::class.java) }
            if (payInfo?.isSuccess != true) {
                startWithPop(OrderDetailFragment.newInstance(orderId))
                return@subscribeStringResult
            }
            val dialog = PayTypeDialog.newInstance(payInfo.dataInfo, orderId)
            dialog.setOnPayTypeClickListener(object : PayTypeDialog.PayTypeClickListener {
                override fun onConfirm(payType: ChoosePayType) {
                    // A pay type without a channel leaves the dialog open.
                    val channel = payType.channel ?: return
                    dialog.dismiss()
                    PaymentHelper(this@ConfirmOrderFragment, orderNo, paymentAmount).submitPayment(channel, 0)
                }

                override fun onClose() {
                    // After the dialog has gone (it is dismissed right after this call).
                    view?.post { startWithPop(UnPayOrderDetailsFragment.newInstance(orderId, "", pickPointId())) }
                }
            })
            dialog.showDialog(childFragmentManager)
        }, { ToastUtils.showShort(it) }, compositeDisposable)
    }

    override fun onFailure(message: String?) {
        hideLoading()
        ToastUtils.showShort(message)
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Back from the coupon choice with a coupon (or none: ""), the pick-up point choice or the
        // add-on page: the amounts are checked again.
        if (requestCode == 12003 && data != null) couponNo = data.getString("idValue")?.ifEmpty { null }
        // 12003 returns the coupon in idValue and 12001 the pick point in addressListDataInfo; a
        // value of another type sets selectedAddress to null.
        if (requestCode == 12001 && data != null) selectedAddress = data.getSerializable("addressListDataInfo") as? AddressListDataInfo
        if (requestCode == 12001 || requestCode == 12002 || requestCode == 12003) loadSummary()
    }

    /** One line of the order: cover, name, count and price. */
    class ConfirmOrderLineAdapter(data: MutableList<ProductCart>) : BaseAdapter2<ProductCart, BaseViewHolder>(R.layout.multipleitembuy, data) {
        override fun convert(helper: BaseViewHolder, item: ProductCart?) {
            ImageLoader2.loadImage(context, item?.coverImage, helper.getView<ImageView>(R.id.iv_image_buy))
            helper.setText(R.id.tv_name, item?.productName)
            helper.setText(R.id.tv_count, "x${item?.num ?: 0}")
            helper.setText(R.id.tv_price, PriceFormatter.format(item?.actualPrice))
            // The free mark is always hidden for these lines.
            helper.setGone(R.id.tv_free, true)
        }
    }

    companion object {
        /**
         * Every public factory ends here; the lines are copied into an ArrayList so the Bundle can
         * hold them as a Serializable.
         */
        private fun create(orderType: String, lines: List<ProductCart>, deliveryEndTime: String?): ConfirmOrderFragment {
            return ConfirmOrderFragment().apply {
                arguments = Bundle().apply {
                    putString("orderType", orderType)
                    putSerializable("lines", ArrayList(lines))
                    putString("deliveryEndTime", deliveryEndTime)
                }
            }
        }

        /** The cart's selected lines, with the cart's totals. */
        @JvmStatic
        fun newInstance(cartList: ArrayList<ProductCart>, totalMoney: String?, discountTotalMoney: String?): ConfirmOrderFragment =
            create("0", cartList, null)

        /** Lines ordered again (from a past order) as cart lines. */
        @JvmStatic
        fun newInstance(cartList: ArrayList<ProductCart>): ConfirmOrderFragment = create("0", cartList, null)

        /** An order of the given products (buy now from a SKU dialog, a pre-sale, a cut-price prize). */
        @JvmStatic
        fun newInstance(type: String, list: ArrayList<ProductCanBuyBean>?, deliveryEndTime: String?): ConfirmOrderFragment =
            create("2", list.orEmpty().map { product ->
                ProductCart().apply {
                    // mixId is set to productId as well, and the prices are kept as strings.
                    productId = product.productId
                    mixId = product.productId
                    productName = product.productName
                    num = product.num
                    actualPrice = product.sellPrice.toString()
                    markedPrice = product.marketPrice.toString()
                    // Marked as checked, like the selected lines of a cart.
                    checked = true
                }
            }, deliveryEndTime)

        /** The same as newInstance(type, list, deliveryEndTime). */
        @JvmStatic
        fun newInstanceWithDisplayType(type: String, list: ArrayList<ProductCanBuyBean>?, deliveryEndTime: String?): ConfirmOrderFragment =
            newInstance(type, list, deliveryEndTime)
    }
}
