package unnamed

import android.util.ArrayMap
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST

/** The shop server's start-up and home endpoints. */
interface HomeApi {
    @POST("app/config/startup")
    fun getStartupConfig(): Observable<ResponseBody>

    /** Tells whether the page that an app link names exists (dataInfo true or false). */
    @POST("app/link/check")
    fun postParams(@Body params: ArrayMap<String?, String?>): Observable<ResponseBody>

    @POST("layout/ad/detail")
    fun queryAdDetail(): Observable<ResponseBody>
}
