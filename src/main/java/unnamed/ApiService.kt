/*
 * Declares the Retrofit calls behind the pick-up point pages. Several names share one endpoint:
 * four GETs on the colonel path, three POSTs on the pick-up list path and two on the bind path,
 * differing only in name or body type, so changing a path means changing every copy. The two
 * getColonelInfo overloads are told apart by their parameter, a query string for the GET and a
 * body map for the POST. Most calls return the raw body for the caller to parse into the type
 * named in its comment. The route call uses an absolute URL that bypasses the base address.
 */
package unnamed

import android.util.ArrayMap
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import com.bravovel.freshstore.bean.Location2
import com.bravovel.freshstore.bean.Response
import com.bravovel.freshstore.bean.SelfPickPointInfo

/** The shop server's address and pick-up point endpoints. */
interface ApiService {
    /** The shop and pick-up point that serve a position. */
    @POST("address/query")
    fun queryAddress(@Body params: ArrayMap<String, Any>): Observable<ResponseBody>

    /** Binds the user (userId) to a pick-up point (pickPointId). */
    @POST("address/bindPickPoint")
    fun bindPickPoint(@Body params: ArrayMap<String, Any>): Observable<ResponseBody>

    /** The group leader (colonel) of a pick-up point; the body is an OrderColonelData. */
    @GET("store/pickPoint/colonel")
    fun getColonelInfo(@Query("pickPointId") pickPointId: String?): Observable<ResponseBody>

    /** The same as getColonelInfo, under the names other pages use. */
    @GET("store/pickPoint/colonel")
    fun getForemanInfo(@Query("pickPointId") pickPointId: String?): Observable<ResponseBody>

    /**
     * Another name for the same GET as getColonelInfo; the reply is the same raw body.
     */
    @GET("store/pickPoint/colonel")
    fun getForemanPhone(@Query("pickPointId") pickPointId: String?): Observable<ResponseBody>

    /**
     * A further name for that same GET, under the name some callers use.
     */
    @GET("store/pickPoint/colonel")
    fun queryForemanPhone(@Query("pickPointId") pickPointId: String?): Observable<ResponseBody>

    /** The pick-up points near a position (longitude, latitude); the body is a ColonelData. */
    @POST("store/pickPoint/list")
    fun getPickPoints(@Body params: ArrayMap<String, Any>): Observable<ResponseBody>

    /** The user's pick-up address near a position (longitude, latitude); the body is an AddressBean. */
    @POST("store/pickPoint/default")
    fun getAddress(@Body params: ArrayMap<String, Any>): Observable<ResponseBody>

    /** The delivery route lines of the shop, each a list of points. */
    @GET("store/pickPoint/routeLines")
    fun getRouteLines(): Observable<Response<List<List<Location2>>>>

    /** A walking route (Google Directions: origin, destination, mode, language, key); the body is a RoutesData. */
    @GET("https://maps.googleapis.com/maps/api/directions/json")
    fun requestRoute(@QueryMap params: ArrayMap<String, String>): Observable<ResponseBody>

    /** The pick-up points nearest a position (longitude, latitude), nearest first; the body is a PickPointsBean. */
    @POST("store/pickPoint/list")
    fun getNearestPickPoint(@Body params: ArrayMap<String, String>): Observable<ResponseBody>

    /** Binds the user (userId) to a pick-up point (pickPointId), as bindPickPoint. */
    @POST("address/bindPickPoint")
    fun selectPickPoint(@Body params: ArrayMap<String, Any>): Observable<ResponseBody>

    /** The group leaders (their pick-up points) near a position (longitude, latitude); the body is a ColonelData. */
    @POST("store/pickPoint/list")
    fun getColonelInfo(@Body params: ArrayMap<String, Any>): Observable<ResponseBody>

    /** What the group leaders' list hears from ColonelPresenter. */
    interface ColonelView {
        // The view must accept a null list.
        fun showColonelData(points: List<SelfPickPointInfo>?)
        // The message here is non-null, unlike the error callbacks of the address views.
        fun showError(message: String)
    }
}
