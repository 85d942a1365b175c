/*
 * Retrofit declaration for one GET that returns an order's details inside a Response wrapper as an
 * RxJava Observable.
 */
package unnamed

import com.bravovel.freshstore.bean.GroupOrderDetail
import com.bravovel.freshstore.bean.Response
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/** An order of the pick-up point the user leads, in full. */
interface GroupOrderApi {
    /**
     * orderNo, pickNo and the refund flag all go as query parameters. Retrofit leaves out a query
     * parameter whose value is null.
     */
    @GET("order/app/foreman/queryOrderDetail")
    fun getGroupOrderDetail(
        @Query("orderNo") orderNo: String?,
        @Query("pickNo") pickNo: String?,
        @Query("refund") refund: Boolean
    ): Observable<Response<GroupOrderDetail>>
}
