/*
 * Retrofit interface for the invoice endpoints; each call returns an RxJava Observable of the raw
 * ResponseBody, so callers parse the body themselves. The GET calls send their ArrayMap as query
 * parameters, and applyInvoice sends its map as the request body.
 */
package unnamed

import android.util.ArrayMap
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface InvoiceService {
    @GET("order/app/Invoice/history/orderDetail")
    fun getInvoiceDetail(@QueryMap params: ArrayMap<String, String>?): Observable<ResponseBody>

    @GET("order/app/Invoice/history")
    fun getInvoiceHistory(@QueryMap params: ArrayMap<String, String>): Observable<ResponseBody>

    @GET("order/app/Invoice/orderList")
    fun getInvoiceOrderList(@QueryMap params: ArrayMap<String, String>): Observable<ResponseBody>

    @GET("order/app/Invoice/status")
    fun getInvoiceStatus(): Observable<ResponseBody>

    @POST("order/app/Invoice/apply")
    fun applyInvoice(@Body params: ArrayMap<String, Any>): Observable<ResponseBody>
}
