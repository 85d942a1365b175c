/*
 * Sends coupon requests through CouponService on the io scheduler and delivers the results on the
 * main thread to the NetworkCallback view. Each subscription is tied to the shared
 * CompositeDisposable. Failures go to view.onDataLoaded with the message, and successes go to
 * view.onResponse with a tag that names the request. Claiming a coupon runs only after
 * LoginChecker.checkLogin passes, and its outcome is also sent as an analytics event.
 */
package unnamed

import android.util.ArrayMap
import com.bravovel.freshstore.bean.Response as BaseCommon
import com.blankj.utilcode.util.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody as ApiResponse
import com.bravovel.freshstore.bean.CouponBean
import com.bravovel.freshstore.bean.CouponRequest
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject

class CouponPresenter(var view: NetworkCallback, var compositeDisposable: CompositeDisposable) {

    /**
     * 领取优惠券
     * alias 优惠券别名
     */
    fun claimCoupon(id: Int?, alias: String?){
        // When the login check fails, nothing is sent and no event is tracked.
        if (LoginChecker.checkLogin(Utils.getApp(), "12", "")) {
            val paramMap = ArrayMap<String, String?>()
            paramMap.put("alias", alias)
            // The user id sent here comes from AppConfig.deviceIdFallback.
            paramMap.put("userId", AppConfig.deviceIdFallback)
            paramMap.put("shopId", AppConfig.shopId)
            val method = ApiClient.getInstance().create(CouponService::class.java).claimCoupon(paramMap)
            method.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseObserver<ApiResponse>(compositeDisposable) {
                override fun onFailure(e1: Throwable?, s: String?) {
                    view.onDataLoaded(s)
                    trackVoucherClick(id, alias, false)
                }
                override fun onSuccess(s: String?) {
                    // A null body stops here, so neither the view nor the analytics event hears of
                    // it.
                    if (s == null) return
                    try {
                        view.onResponse(s, "getCoupon")
                        // The body is parsed after the view has received it, so the view is
                        // updated even if parsing throws; the catch then skips the tracking event.
                        val baseCommon = JsonUtils.DEFAULT.fromJson(s, BaseCommon::class.java)
                        trackVoucherClick(id, alias, baseCommon.isSuccess())
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                    }
                }
            })
        }
    }

    /**
     * 按商品合并价格后查询优惠券，任一价格为空时合计为空
     */
    fun submitCouponRequest(request: CouponRequest?){
        val couponTypeCounts = arrayListOf<CouponBean>()
        // Groups items by productId and sends one CouponBean per product, holding the summed price
        // and the first item's productId and otherPromotion. For prices 300 and 200 the sum is
        // 500. Once a null price makes the sum null, it stays null for the rest of the group.
        request?.productInfos?.groupBy { it.productId }
            ?.values?.forEach { group ->
                var sum: Int? = 0
                group.forEach { sum = it.price?.let { price -> sum?.plus(price) } }
                couponTypeCounts.add(CouponBean(group[0].productId, sum, group[0].otherPromotion))
            }
        // A null request still sends a call, with a null total and an empty list.
        val couponRequest = CouponRequest(request?.totalPrice, couponTypeCounts)
        ApiClient.getInstance().create(CouponService::class.java).matchCoupons(couponRequest)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseObserver<ApiResponse>(compositeDisposable) {
                override fun onFailure(e: Throwable?, s: String?) {
                    view.onDataLoaded(s)
                }
                override fun onSuccess(s: String?) {
                    view.onResponse(s, "getCoupon")
                }
            })
    }

    /**
     * 获取优惠券列表
     */
    fun loadCoupons(isUsed: String, userId: String, pageNumber: Int, pageSize: Int, typeAction: String ){
        val paramMap = ArrayMap<String, String?>()
        paramMap.put("pageSize", pageSize.toString())
        paramMap.put("pageNumber", pageNumber.toString())
        paramMap.put("userId", AppConfig.deviceIdFallback)
        paramMap.put("isUsed", isUsed)
        paramMap.put("shopId", AppConfig.shopId)
        ApiClient.getInstance().create(CouponService::class.java).getCouponList(paramMap)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<ApiResponse>(compositeDisposable) {
                override fun onFailure(e: Throwable?, s: String?) {
                    view.onDataLoaded(s)
                }
                override fun onSuccess(s: String?) {
                    // typeAction comes back as the tag, so one callback can tell different list
                    // loads apart.
                    view.onResponse(s, typeAction)
                }
            })
    }

    /**
     * Sends a NewUserVoucherClick event to SensorsData with the coupon id, alias, received flag,
     * phone and user id.
     */
    private fun trackVoucherClick(id: Int?, alias: String?, ifReceive: Boolean) {
        val properties = JSONObject()
        properties.put("if_receive", ifReceive)
        properties.put("coupon_id", id)
        properties.put("coupon_name", alias)
        properties.put("phone_number", LoginChecker.getPhone())
        properties.put("userId", AppConfig.deviceIdFallback)
        SensorsDataAPI.sharedInstance().track("NewUserVoucherClick", properties)
    }
}
