package unnamed

import com.bravovel.freshstore.lib.base.entities.BaseResult
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/** Coupon collection from the product details page. */
interface CouponApi {
    /** userId, alias (the coupon's alias); the user now holds the coupon when the reply succeeds. */
    @POST("coupon/coupon/receive")
    fun receiveCoupon(@Body params: MutableMap<String, Any?>): Observable<BaseResult>
}
