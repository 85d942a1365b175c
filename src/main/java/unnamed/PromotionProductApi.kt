package unnamed

import android.util.ArrayMap
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST

/** A promotion's goods, page by page (no path in the first commit: this is the one given to it). */
interface PromotionProductApi {
    /**
     * {productId, skuId, promotionId, promotionType, pageSize, pageNumber, shopId} -> a
     * CollectBillsBean at the top level: pageData, pageCount and chainId (the time left, ms).
     */
    @POST("promotion/promotion/queryPromotionProductPage")
    fun queryPromotionProducts(@Body params: ArrayMap<String, String?>): Observable<ResponseBody>
}
