package unnamed

import com.bravovel.freshstore.bean.ProductReceiveBean
import com.bravovel.freshstore.bean.Response
import io.reactivex.Observable
import retrofit2.http.POST
import retrofit2.http.Query

/** The shop server's coupon and reward endpoints. */
interface CouponService {
    /** The pre-sale (cut-price) products the user may receive now. */
    @POST("coupon/product/receive")
    fun receiveProduct(@Query("userId") userId: String?): Observable<Response<ProductReceiveBean>>
}
