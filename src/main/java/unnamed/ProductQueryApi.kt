/*
 * Retrofit declaration of one POST endpoint that sends a string map body and returns the raw
 * response.
 */
package unnamed

import android.util.ArrayMap

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST

interface ProductQueryApi {

    @POST("index/index/Layout/queryCombo")
    fun queryCombo(@Body params: ArrayMap<String,String>): Observable<ResponseBody>

}
