package unnamed

import android.util.ArrayMap
import com.bravovel.freshstore.bean.CommodityBroadCast
import com.bravovel.freshstore.bean.Response
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/** The product details page's broadcast strip: recent buyers' lines for a product. */
interface BroadcastApi {
    /** shopId, productId; dataInfo is the list of lines (userLogo, content). */
    @POST("product/product/queryBroadcast")
    fun queryBroadcast(@Body params: ArrayMap<String, String?>): Observable<Response<List<CommodityBroadCast>>>
}
