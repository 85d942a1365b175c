package unnamed

import android.util.ArrayMap
import com.bravovel.freshstore.bean.CommissionInfo
import com.bravovel.freshstore.bean.GroupLeaderInfo
import com.bravovel.freshstore.bean.Response
import com.bravovel.freshstore.bean.SalesData
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.QueryMap

/**
 * The group leader centre's figures. option is the date range: 1 today, 2 yesterday, 3 the last 7
 * days, 4 this week, 5 this month, 6 last month.
 */
interface LeaderApi {
    /** This month's commission, expected and to draw. */
    @GET("group/app/group/leader/info")
    fun getGroupLeaderInfo(): Observable<Response<GroupLeaderInfo?>>

    /** The sales of the range (option). */
    @GET("group/app/group/sales/data")
    fun getSalesData(@QueryMap params: ArrayMap<String, String>): Observable<Response<SalesData?>>

    /** The sales of the range (option) with a row per day; the body is a SalesListBean. */
    @GET("group/app/group/sales/list")
    fun getSalesList(@QueryMap params: ArrayMap<String, String>): Observable<ResponseBody>

    /** The commission of the range (option), by product ratio. */
    @GET("group/app/group/commission")
    fun getCommissionInfo(@QueryMap params: ArrayMap<String, String>): Observable<Response<CommissionInfo>>
}
