package unnamed

import android.util.ArrayMap
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The flash sale's server calls (no path in the first commit: these are the ones given to them).
 * Both answer a SkipeData: dataInfo.tabs, the sessions of the sale jumpId names.
 */
interface SpikeApi {
    /** The sessions of the sale {pageNumber, pageSize, jumpId, shopId}. */
    @POST("index/index/Layout/querySeckillPage")
    fun params(@Body params: ArrayMap<String, String?>): Observable<ResponseBody>

    /** One page of a session's goods {pageNumber, pageSize, jumpId, seckillId, shopId}. */
    @POST("index/index/Layout/querySeckillProductPage")
    fun getSeckillGoods(@Body params: ArrayMap<String, String?>): Observable<ResponseBody>
}
