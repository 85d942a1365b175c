/*
 * Declares the Retrofit GET that asks the shop server for one order's share offer as an Rx stream;
 * Retrofit leaves a null orderId off the query.
 */
package unnamed

import com.bravovel.freshstore.lib.base.entities.GetActivityShareResult
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/** The shop server's share-activity endpoint: the red-packet share offered after an order. */
interface ActivityShareApi {
    @GET("activity/share/get")
    fun getActivityShare(@Query("orderId") orderId: String?): Observable<GetActivityShareResult>
}
