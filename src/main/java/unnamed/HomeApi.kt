/*
 * Declares the shop server's POST endpoints for Retrofit, each returning an RxJava Observable.
 * Nothing is sent until the Observable is subscribed, and each subscription sends its own request.
 * Endpoints typed ResponseBody hand back the raw body for the caller to parse, while those typed
 * Response<T> are parsed by the converter. The two getHomeData overloads share one path and differ
 * only in parameter type. Because of generic invariance, an ArrayMap<String, String> argument
 * resolves to the ResponseBody variant and a MutableMap<String, Any> argument resolves to the
 * parsed variant.
 */
package unnamed

import android.util.ArrayMap
import io.reactivex.Observable
import com.bravovel.freshstore.bean.HomeBeanDataInfo
import com.bravovel.freshstore.bean.ProductPage
import com.bravovel.freshstore.bean.Response
import com.bravovel.freshstore.bean.RecommendModel
import com.bravovel.freshstore.lib.base.entities.QueryPromotionWhenEnterShopResult
import com.bravovel.freshstore.lib.base.entities.ValidPopup
import com.bravovel.freshstore.bean.SlidePageInfo
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST

/** The shop server's start-up and home endpoints. */
interface HomeApi {
    /**
     * Sends no body, so the request carries only what the client adds. The caller must read and
     * parse the raw body itself.
     */
    @POST("app/config/startup")
    fun getStartupConfig(): Observable<ResponseBody>

    /** Tells whether the page that an app link names exists (dataInfo true or false). */
    @POST("app/link/check")
    fun postParams(@Body params: ArrayMap<String?, String?>): Observable<ResponseBody>

    /** The shop's category tree (level, shopid); the body is a CategoryBean. */
    @POST("product/category/list")
    fun params(@Body params: ArrayMap<String, String>): Observable<ResponseBody>

    /**
     * Also bodiless and raw. The ad detail that comes back depends on what the client sends with
     * the request, not on any argument here.
     */
    @POST("layout/ad/detail")
    fun queryAdDetail(): Observable<ResponseBody>

    /** One page of a category's products, or the recommended ones (dataInfo.list). */
    @POST("product/product/queryProductByCategory")
    fun queryProductList(@Body params: ArrayMap<String, String?>): Observable<Response<ProductPage>>

    /** The shop's operation info (new and featured products) shown on product details. */
    @POST("index/index/Layout/queryOperationInfo")
    fun queryOperationInfo(@Body params: ArrayMap<String, String?>): Observable<ResponseBody>

    /** The cart page's layout blocks (recommendations typeNo 12, invite picture 17, tips 5). */
    @POST("index/index/Layout/queryShopCartLayout")
    fun getShopCartLayout(@Body params: ArrayMap<String, Any>): Observable<Response<List<HomeBeanDataInfo>>>

    /** The search page's layout blocks (the invite banner, typeNo 17, and a product row, typeNo 12). */
    @POST("index/index/Layout/querySearchLayout")
    fun getHomeLayout(@Body params: ArrayMap<String, Any?>): Observable<Response<List<HomeBeanDataInfo>>>

    /** The add-on products by focus (category) that help reach free delivery; both the tabs and a tab's list. */
    @POST("index/index/Layout/queryFreightCollectPage")
    fun query(@Body params: ArrayMap<String, String?>): Observable<ResponseBody>

    /** A promotion's products for the collect-bills page, a page at a time (dataInfo: pageData, pageCount, chainId). */
    @POST("index/index/Layout/queryCollectPage")
    fun queryCollectPage(@Body params: ArrayMap<String, Any?>): Observable<ResponseBody>

    /** The home page's layout blocks (shopId, logisticType, userId); the body is a HomeBean. */
    @POST("index/index/Layout/queryHomeLayout")
    fun getHomeData(@Body params: ArrayMap<String, String>): Observable<ResponseBody>

    /** The same layout blocks, read as a Response. */
    @POST("index/index/Layout/queryHomeLayout")
    fun getHomeData(@Body params: MutableMap<String, Any>): Observable<Response<MutableList<HomeBeanDataInfo>>>

    /** The mine page's blocks (shopId); the body is a HomeBean. */
    @POST("index/index/Layout/queryMineLayout")
    fun getMineLayout(@Body params: ArrayMap<String, Any?>): Observable<ResponseBody>

    /** The promotion popup to show now (apiVersion), if any. */
    @POST("index/index/Layout/queryPromotionPopup")
    fun getPromotionInfo(@Body params: ArrayMap<String, Any>): Observable<Response<QueryPromotionWhenEnterShopResult.DataInfo>>

    /** Products recommended to the user (shopId, logisticType): a titled product row. */
    @POST("index/index/Layout/queryRecommend")
    fun getRecommendList(@Body params: ArrayMap<String, String>): Observable<Response<RecommendModel?>>
    /** The new products' landing page {shopId, jumpId}: its title and products (no path in the first commit: this is the one given to it). */
    @POST("index/index/Layout/querySlidePage")
    fun getSlidePage(@Body params: ArrayMap<String, Any?>): Observable<Response<SlidePageInfo>>

    /** The popup the home page is to show now (null when none), a ValidPopup by its type (no path in the first commit: this is the one given to it). */
    @POST("popup/valid")
    fun getValidPopup(): Observable<Response<ValidPopup>>
}
