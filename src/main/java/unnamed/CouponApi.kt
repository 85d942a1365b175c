package unnamed

import android.util.ArrayMap

import com.bravovel.freshstore.lib.base.entities.BaseResult
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/** Coupon collection from the product details page. */
interface CouponApi {
    /** userId, alias (the coupon's alias); the user now holds the coupon when the reply succeeds (the same call as CouponService.receiveCoupon). */
    @POST("coupon/couponInfo/receive")
    fun receiveCoupon(@Body params: MutableMap<String, Any?>): Observable<BaseResult>

    /** Exchanges a coupon code (userId, code) for the coupon. */
    @POST("coupon/coupon/exchange")
    fun exchangeCoupon(@Body params: ArrayMap<String, Any?>): Observable<BaseResult>
}
