package unnamed

import android.util.ArrayMap
import android.view.View
import android.widget.TextView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.QueryShopInfoByIdModel
import com.bravovel.freshstore.data.DialogButBean

class ShopInfoMapper(private val orderType: String, private val fragment: ConfirmOrderFragment) : Function1<cz4, ty3<out String>> {
    override fun invoke(it: cz4): ty3<out String> {
        val jsonValue = it.A()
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
        return cu3.m3(jsonValue)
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
        return HttpClient.getInstance().create(OrderService::class.java).confirmOrder(params)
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
