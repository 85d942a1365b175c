/*
 * Retrofit interface, nested in an object, for the profile query; the raw ResponseBody leaves
 * parsing to the caller.
 */
package unnamed

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET

/** The logged-in user's profile. */
object UserInfoService {
    interface Api {
        /** The user's info; the body is a UserInfoBean. */
        @GET("user/query")
        fun getUserInfo(): Observable<ResponseBody>
    }
}
