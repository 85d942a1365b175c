package unnamed

import com.bravovel.freshstore.bean.CouponRequest

import com.bravovel.freshstore.bean.ProductReceiveBean
import com.bravovel.freshstore.bean.Response
import io.reactivex.Observable
import android.util.ArrayMap
import com.bravovel.freshstore.bean.PopupAfterOrder
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The shop server's coupon and reward endpoints. */
interface CouponService {
    /** The pre-sale (cut-price) products the user may receive now. */
    @POST("coupon/product/receive")
    fun receiveProduct(@Query("userId") userId: String?): Observable<Response<ProductReceiveBean>>

    /** The invite page's after-order popup (its extra rewards) for the signed-in user. */
    @GET("coupon/invite/popupAfterOrder")
    fun getPopupAfterOrder(): Observable<Response<PopupAfterOrder>>

    /** Receives one coupon (alias, userId, shopId); the body is a CouponEntity. */
    @POST("coupon/couponInfo/receive")
    fun receiveCoupon(@Body params: ArrayMap<String, String>): Observable<ResponseBody>

    /** Receives several coupons at once (aliases: their list). */
    @POST("coupon/couponInfo/receiveBatch")
    fun receiveCoupons(@Body params: ArrayMap<String, Any>): Observable<ResponseBody>

    /** One page of the user's coupons of a state (isUsed "0" unused, "1" used, "2" expired; pageNumber, pageSize, userId, shopId); the body is an OrderBean. */
    @POST("coupon/couponInfo/user/list")
    fun getCouponList(@Body params: ArrayMap<String, String?>): Observable<ResponseBody>

    /** Claims a new user's coupon (alias, userId, shopId). */
    @POST("coupon/couponInfo/claim")
    fun claimCoupon(@Body params: ArrayMap<String, String?>): Observable<ResponseBody>

    /** The coupons that fit an order's products. */
    @POST("coupon/couponInfo/match")
    fun matchCoupons(@Body request: CouponRequest): Observable<ResponseBody>

    /** Where a held coupon can be used (couponId, couponNo): dataInfo.addressList[].address or popUp. */
    @POST("coupon/couponInfo/address")
    fun queryCouponAddress(@Body params: ArrayMap<String, String?>): Observable<ResponseBody>
}
