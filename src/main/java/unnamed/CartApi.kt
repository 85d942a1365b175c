/*
 * The paths are relative, so each resolves against the base URL of the Retrofit instance that
 * creates this interface.
 */
package unnamed

import android.util.ArrayMap
import com.bravovel.freshstore.bean.ProductCartReqs
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The cart's server calls: add, change and remove lines, read the cart and a product's
 * specifications. Each map is sent as the request body; replies are read as raw JSON.
 */
interface CartApi {
    @POST("cart/cart/addSku")
    fun addSku(@Body params: ArrayMap<String, String?>): Observable<ResponseBody>

    @POST("cart/cart/changeNumber")
    fun changeNumber(@Body params: ArrayMap<String, String?>): Observable<ResponseBody>

    @POST("cart/cart/deleteZeroProduct")
    fun deleteZeroProduct(@Body params: ArrayMap<String, String?>): Observable<ResponseBody>

    /**
     * Unlike the other maps, this one takes non-string values.
     */
    @POST("cart/cart/removeSku")
    fun removeSku(@Body params: ArrayMap<String, Any?>): Observable<ResponseBody>

    /**
     * The shop id travels as a query parameter instead of in the body. Retrofit leaves a null
     * value out of the URL.
     */
    @POST("cart/cart/simpleCart")
    fun simpleCart(@Query("shopId") shopId: String?): Observable<ResponseBody>

    @POST("cart/cart/cartProducts")
    fun cartProducts(@Body params: ArrayMap<String, String?>): Observable<ResponseBody>

    @POST("cart/cart/specifications")
    fun specifications(@Body params: ArrayMap<String, String?>): Observable<ResponseBody>

    /**
     * The body here is a ProductCartReqs object rather than a map, serialised by whatever
     * converter the Retrofit instance uses.
     */
    @POST("cart/cart/removeProducts")
    fun removeProducts(@Body params: ProductCartReqs): Observable<ResponseBody>
}
