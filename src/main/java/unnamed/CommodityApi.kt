package unnamed

import android.util.ArrayMap
import com.bravovel.freshstore.lib.base.entities.QueryPromotionResult
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST

/** The shop server's product details calls; each map is sent as the request body. */
interface CommodityApi {
    /** One product's details (productId, shopId, userId); dataInfo is a QueryInfoModel.DataInfo. */
    @POST("product/product/queryProductInfo")
    fun queryInfo(@Body params: ArrayMap<String, String?>): Observable<ResponseBody>

    /** A product's long detail pictures (productId); dataInfo.detailImageDTOList[].file. */
    @POST("product/product/queryImage")
    fun queryImage(@Body params: ArrayMap<String, String?>): Observable<ResponseBody>

    /** The coupons, discounts, packages and countdown that apply to a product (productId, shopId, userId). */
    @POST("product/product/queryPromotion")
    fun queryPromotion(@Body params: ArrayMap<String, String?>): Observable<QueryPromotionResult>
}
