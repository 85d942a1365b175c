/*
 * A Retrofit interface with one GET, parsed straight into QueryRefundInfoResult.
 */
package unnamed

import com.bravovel.freshstore.lib.base.entities.QueryRefundInfoResult
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/** An after-sale request: its product, amounts, reason, pictures and the time line of its states. */
interface RefundInfoApi {
    /**
     * Retrofit leaves a null refundId out of the query.
     */
    @GET("order/app/orderRefund/queryRefundInfo")
    fun queryRefundInfo(@Query("refundId") refundId: String?): Observable<QueryRefundInfoResult>
}
