package unnamed

import android.util.ArrayMap
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST

/** The shop server's launch report: the app's first launch with its install attribution. */
interface LaunchApi {
    /** Reports the launch (utmSource, utmContent, utmMedium, installReferrer, type, channel). */
    @POST("app/launch/report")
    fun reportLaunch(@Body params: ArrayMap<String, String>): Observable<ResponseBody>
}
