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
import com.bravovel.freshstore.bean.AddressListDataInfo
import com.bravovel.freshstore.bean.CheckDataChildInfo
import com.bravovel.freshstore.bean.CheckDataInfoResponse
import com.bravovel.freshstore.bean.OrderItem
import com.bravovel.freshstore.bean.ProductCanBuyBean
import com.bravovel.freshstore.bean.ProductCart
import com.bravovel.freshstore.bean.QueryShopInfoByIdModel
import com.bravovel.freshstore.data.DialogButBean
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import okhttp3.ResponseBody as cz4
import io.reactivex.ObservableSource as ty3
import io.reactivex.Observable as cu3
import unnamed.ApiClient as HttpClient
import unnamed.SpUtil as SpUtils

class ShopInfoMapper(private val orderType: String, private val fragment: ConfirmOrderFragment) : Function1<cz4, ty3<out String>> {
    override fun invoke(it: cz4): ty3<out String> {
        val jsonValue = it.string()
        val model = JsonUtils.fromJson(jsonValue, QueryShopInfoByIdModel::class.java)
        // Fields change only when returnCode is 200000; the raw JSON is passed on either way.
        if (200000 == model.returnCode) {
            // Type "2" builds the pickup window on the date from the deliveryEndTime argument;
            // other types start now and end at selfPick_endTime.
            if ("2" == orderType) {
                val defaultDate = fragment.arguments?.getString("deliveryEndTime") ?: ""
                // The label shows only the first five characters of this date, while both stamps
                // use the full date joined with each time.
                val date1 = TimeFormatter.formatDate(defaultDate)
                (fragment.view?.findViewById<View>(R.id.tvPickUpTime) as TextView)
                    .setText("${date1.substring(0, 5)} ${model.dataInfo?.selfPick_startTime}-${model.dataInfo?.selfPick_endTime}")
                fragment.startTimeMillis = TimeFormatter.dateToStamp("$date1 ${model.dataInfo?.selfPick_startTime}")
                fragment.endTimeMillis = TimeFormatter.dateToStamp("$date1 ${model.dataInfo?.selfPick_endTime}")
            } else {
                fragment.startTimeMillis = System.currentTimeMillis()
                fragment.endTimeMillis = TimeFormatter.strToDateLong(model.dataInfo?.selfPick_endTime)
                (fragment.view?.findViewById<View>(R.id.tvPickUpTime) as TextView).setText("${model.dataInfo?.selfPick_startTime}-${model.dataInfo?.selfPick_endTime}")
            }
        }
        return cu3.just(jsonValue)
    }
}

class OrderRequestFactory(private val orderType: String, private val fragment: ConfirmOrderFragment) : Function1<String, ty3<out cz4>> {
    override fun invoke(it: String): ty3<out cz4> {
        val params = ArrayMap<String, Any?>()
        // Type "2" sends cut-price products, an empty coupon and selfSufficient false; other types
        // send the fragment's coupon, or empty when absent, and selfSufficient true.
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

class ConfirmDialogListener(private val code: String, private val fragment: ConfirmOrderFragment) : CommonDialog.OnCommonDialogListener {

    override fun onItemClick(dialog: CommonDialog, position: Int, bean: DialogButBean?) {
        // Only code 403010 reacts, opening the selector with request code 12001; any other code
        // does nothing.
        if ("403010" == code) {
            fragment.startForResult(MitraSelectFragment.newInstance("confirm"), 12001)
        }
    }
}

/**
 * Any error is dropped without logging.
 */
object ErrorIgnoreHandler : Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {

    }
}

/**
 * The order confirmation page: the lines to order (the cart's selected lines, or the products of a
 * buy-now), the pick-up window of the shop, and the amounts the server works out for them
 * (order/app/v4/checkOrderInfo); submitting makes the order and opens it to be paid.
 */
class ConfirmOrderFragment : BaseFragment(), QueryCallback {
    var startTimeMillis: Long = 0
    var endTimeMillis: Long = 0

    /** "2" for a buy-now of the given products, "0" for the cart's selected lines. */
    private var orderType = "0"
    private val lines = ArrayList<ProductCart>()
    private var couponNo: String? = null
    private var selectedAddress: AddressListDataInfo? = null
    private var summary: CheckDataChildInfo? = null

    fun getCouponNo(): String? = couponNo

    fun getSelectedAddress(): AddressListDataInfo? = selectedAddress

    /** The buy-now products as the order check takes them (orderItemList). */
    fun getCutPriceProducts(): List<Map<String, Any?>> = lines.map {
        mapOf("productId" to it.productId, "skuId" to it.productId, "num" to (it.num ?: 0))
    }

    override fun getLayoutId(): Int = R.layout.fragment_confirm_order

    override fun initView(view: View, savedInstanceState: Bundle?) {
        orderType = arguments?.getString("orderType") ?: "0"
        lines.clear()
        @Suppress("UNCHECKED_CAST")
        (arguments?.getSerializable("lines") as? ArrayList<ProductCart>)?.let { lines.addAll(it) }
        val goods = view.findViewById<RecyclerView>(R.id.rvConfirmGoods)
        goods.layoutManager = LinearLayoutManager(_mActivity)
        goods.adapter = ConfirmOrderLineAdapter(lines)
        view.findViewById<TextView>(R.id.tvConfirmCount).text = getString(R.string.confirm_order_count, lines.sumOf { it.num ?: 0 })
        view.findViewById<View>(R.id.ivConfirmBack).setOnClickListener { pop() }
        view.findViewById<View>(R.id.tvConfirmSubmit).setOnClickListener { submitOrder() }
        view.findViewById<View>(R.id.llConfirmFreight).setOnClickListener {
            startForResult(FreightMakeUpFragment.create(summary, getSelectedAddress()?.pickPointId ?: pickPointId(), couponNo ?: ""), 12002)
        }
        loadSummary()
    }

    private fun pickPointId(): String = SpUtils.getString(mContext, "pickPointId", "") ?: ""

    /** The shop's pick-up window first (it fills tvPickUpTime), then the order check. */
    fun loadSummary() {
        showLoading(getString(R.string.sailors_loading2))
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

    private fun onSummary(result: String) {
        hideLoading()
        val response = JsonUtils.DEFAULT.fromJson(result, CheckDataInfoResponse::class.java)
        val root = view ?: return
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
        root.findViewById<TextView>(R.id.tvConfirmFreightAmount).text = PriceFormatter.format(info.freightAmount.toString())
        root.findViewById<TextView>(R.id.tvConfirmPaymentAmount).text = PriceFormatter.format(info.paymentAmount.toString())
        root.findViewById<View>(R.id.llConfirmFreight).toggleVisible(info.freightInfo?.showSupplementOrder == true)
        root.findViewById<TextView>(R.id.tvConfirmFreightTip).text = info.freightInfo?.warn
        val lose = info.loseProducts.orEmpty()
        root.findViewById<TextView>(R.id.tvConfirmLose).toggleVisible(lose.isNotEmpty())
        root.findViewById<TextView>(R.id.tvConfirmLose).text = lose.joinToString("\n") { "${it.productName}: ${it.stockInfo}" }
        root.findViewById<TextView>(R.id.tvConfirmSubmit).isEnabled = lose.isEmpty()
    }

    /** Makes the order of the shown lines with the checked amounts (order/app/v2/add). */
    private fun submitOrder() {
        val info = summary ?: return
        showLoading(getString(R.string.sailors_loading2))
        val items = ArrayList(lines.map { line ->
            OrderItem().apply {
                productId = line.productId
                productName = line.productName
                coverImage = line.coverImage
                num = line.num
                sellPrice = NumberUtils.parseDoubleSafe(line.actualPrice).toLong()
            }
        })
        val pickPoint = getSelectedAddress()?.pickPointId ?: pickPointId()
        OrderListPresenter(this, compositeDisposable).createOrder(
            "", "", info.productAmount.toLong().toString(), info.discountAmount.toLong().toString(), info.paymentAmount.toLong().toString(),
            "0", null, "", "", null, getSelectedAddress()?.pickAddr, null, "", getSelectedAddress()?.pickName ?: "",
            "1", "android", orderType, null, null, items, "", "", AppConfig.getShopId() ?: "", null, couponNo,
            null, null, null, null, null, null, ArrayMap(), false, pickPoint, 1, 0, false, null
        )
    }

    override fun onSuccess(value: String?, tag: String?) {
        hideLoading()
        if ("createOrder" != tag || value == null) return
        val json = JSONObject(value)
        if (json.optInt("returnCode") != 200000) {
            ToastUtils.showShort(json.optString("message"))
            return
        }
        val orderNo = json.optJSONObject("dataInfo")?.optString("orderNo") ?: json.optString("dataInfo")
        startWithPop(OrderDetailFragment.newInstance(orderNo, true))
    }

    override fun onFailure(message: String?) {
        hideLoading()
        ToastUtils.showShort(message)
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Back from the pick-up point choice or the add-on page: the amounts are checked again.
        if (requestCode == 12001 || requestCode == 12002) loadSummary()
    }

    /** One line of the order: cover, name, count and price. */
    class ConfirmOrderLineAdapter(data: MutableList<ProductCart>) : BaseAdapter2<ProductCart, BaseViewHolder>(R.layout.multipleitembuy, data) {
        override fun convert(helper: BaseViewHolder, item: ProductCart?) {
            ImageLoader2.loadImage(context, item?.coverImage, helper.getView<ImageView>(R.id.iv_image_buy))
            helper.setText(R.id.tv_name, item?.productName)
            helper.setText(R.id.tv_count, "x${item?.num ?: 0}")
            helper.setText(R.id.tv_price, PriceFormatter.format(item?.actualPrice))
            helper.setGone(R.id.tv_free, true)
        }
    }

    companion object {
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
                    productId = product.productId
                    mixId = product.productId
                    productName = product.productName
                    num = product.num
                    actualPrice = product.sellPrice.toString()
                    markedPrice = product.marketPrice.toString()
                    checked = true
                }
            }, deliveryEndTime)
    }
}
