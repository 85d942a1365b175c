package unnamed

import android.util.ArrayMap
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.QueryMap

/** The orders of the pick-up point the user leads (OrderPresenter). */
interface OrderQueryService {
    /** A page of them (orderStatus, buyerId, pageNumber, pageSize); the body is a GroupOrderBean. */
    @GET("order/app/foreman/queryOrderList")
    fun queryList(@QueryMap params: ArrayMap<String, String?>): Observable<ResponseBody>

    /** One of them (orderNo) handed over to its buyer: the order is completed. */
    @GET("order/app/foreman/finishDelivery")
    fun queryDetail(@QueryMap params: ArrayMap<String, String?>): Observable<ResponseBody>
}
