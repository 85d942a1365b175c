package unnamed

import android.util.ArrayMap
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Order calls: the checkout summary of the cart's selected lines, and putting an earlier order's
 * products back into the cart. Each map is sent as the request body.
 */
interface OrderApi {
    @POST("order/order/checkOrderInfo")
    fun checkOrderInfo(@Body params: ArrayMap<String, Any?>): Observable<ResponseBody>

    @POST("order/order/reBuy")
    fun reBuy(@Body params: ArrayMap<String, String?>): Observable<ResponseBody>
}
