package unnamed

import com.bravovel.freshstore.lib.base.entities.BaseResult
import com.bravovel.freshstore.lib.base.entities.CookbookListResult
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

    /** One page of the recipes that match keyword, in the order of sortInfoList (pageNumber, pageSize). */
    @POST("cookbook/search")
    fun searchCookbook(@Body params: Map<String, @JvmSuppressWildcards Any?>): Observable<CookbookListResult>

    /** One page of the recipes recommended when a search finds none (pageNumber, pageSize). */
    @POST("cookbook/recommend")
    fun recommendCookbook(@Body params: Map<String, @JvmSuppressWildcards Any?>): Observable<CookbookListResult>

    /** Keeps (operateType "1") or lets go of a recipe in the user's favourites, from the recipe search. */
    @POST("cookbook/collection/update")
    fun toggleCollection(@Body params: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResult>
}
