package unnamed

import android.util.ArrayMap
import com.bravovel.freshstore.bean.Response
import com.bravovel.freshstore.bean.StoreBean
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/** The shop server's store lookup: the store whose delivery area holds a position. */
interface StoreApi {

    /** The store serving params' longitude and latitude (match false when none does); diu is the device. */
    @POST("store/shop/match")
    fun queryStore(@Body params: ArrayMap<String, String>): Observable<Response<StoreBean>>

    /** The same lookup, as the store choice of an address asks it. */
    @POST("store/shop/match")
    fun matchStore(@Body params: ArrayMap<String, String>): Observable<Response<StoreBean>>
}
