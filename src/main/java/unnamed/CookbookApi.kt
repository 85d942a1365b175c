package unnamed

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST

/** The shop server's cookbook endpoints. Answers are the server's JSON (returnCode, message, dataInfo). */
interface CookbookApi {
    /** One recipe with its steps and ingredients (cookBookId). */
    @POST("cookbook/detail")
    fun getCookbookDetail(@Body params: Map<String, @JvmSuppressWildcards Any?>): Observable<ResponseBody>

    /** Whether the user has the recipe among the favourites (cookBookId): dataInfo true or false. */
    @POST("cookbook/collection/check")
    fun isCollection(@Body params: Map<String, @JvmSuppressWildcards Any?>): Observable<ResponseBody>

    /** Adds (operateType "1") or removes (any other) the recipe from the favourites. */
    @POST("cookbook/collection/update")
    fun updateCollection(@Body params: Map<String, @JvmSuppressWildcards Any?>): Observable<ResponseBody>

    /** Puts a recipe's ingredients in the cart, one of each; dataInfo is the cart's new count. */
    @POST("cookbook/cart/add")
    fun addProductsToCart(@Body params: Map<String, @JvmSuppressWildcards Any?>): Observable<ResponseBody>
}
