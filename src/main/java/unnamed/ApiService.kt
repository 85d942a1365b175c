package unnamed

import android.util.ArrayMap
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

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
}
