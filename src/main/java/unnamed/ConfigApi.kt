package unnamed

import android.util.ArrayMap
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST

/** The shop server's page configuration endpoints. */
interface ConfigApi {
    /** The official-account banner of a page (userId, pageType); the body is an OfficialBean. */
    @POST("configura/official/info")
    fun getOfficialInfo(@Body params: ArrayMap<String, String>): Observable<ResponseBody>
}
