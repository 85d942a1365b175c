package unnamed

import android.util.ArrayMap
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/** The shop server's page configuration endpoints. */
interface ConfigApi {
    /** The official-account banner of a page (userId, pageType); the body is an OfficialBean. */
    @POST("configura/official/info")
    fun getOfficialInfo(@Body params: ArrayMap<String, String>): Observable<ResponseBody>

    /** Creates a group-buy for the group params a link brought; the body's "data" is the group's page. */
    @POST("configura/group/create")
    fun createGroup(@Query("params") params: String): Observable<ResponseBody>

    /** The redirect address that the start-up config names (dbredirect). */
    @GET
    fun requestRedirect(@Url url: String): Observable<ResponseBody>
}
