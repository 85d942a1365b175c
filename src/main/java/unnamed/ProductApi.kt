package unnamed

import okhttp3.ResponseBody as ApiResponse
import io.reactivex.Observable as ApiCall
import android.util.ArrayMap
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Paths are relative to the client's base URL, and each map is sent as the request body.
 */
interface ProductApi {
    @POST("index/index/Layout/queryPresellProductPage")
    fun queryPresellProductPage(@Body params: ArrayMap<String, String>): ApiCall<ApiResponse>
    
    @POST("cart/app/checkStock")
    fun checkStock(@Body params: ArrayMap<String, String>): ApiCall<ApiResponse>

    /**
     * This is a separate endpoint from queryPresellProductPage, though it takes the same map type.
     */
    @POST("index/index/Layout/new/queryPresellProductPage")
    fun queryPresellProductPageNew(@Body params: ArrayMap<String, String>): ApiCall<ApiResponse>

    @POST("cart/cart/cartProductNum")
    fun cartProductNum(@Body params: ArrayMap<String, String?>): ApiCall<ApiResponse>

    @POST("product/product/cookBook")
    fun cookBook(@Body params: ArrayMap<String, String?>): ApiCall<ApiResponse>

    /**
     * One page of a category's products {firstCategoryId, secondCategoryId, pageNumber, pageSize,
     * shopId}: records and total at the top of the answer (no path in the first commit: this is
     * the one given to it).
     */
    @POST("product/product/queryProductPage")
    fun queryProductList(@Body params: ArrayMap<String, Any?>): ApiCall<ApiResponse>
}
