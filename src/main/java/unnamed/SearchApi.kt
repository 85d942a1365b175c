/*
 * Declares Retrofit POST endpoints for recommendations, hot products, search pages, search
 * feedback, hot searches and suggestions. Each takes a string map as the request body and returns
 * an RxJava Observable of the raw response body. The imports are aliased, so ApiPath is POST,
 * BodyAnnotation is Body and ApiCall is Observable.
 */
package unnamed

import okhttp3.ResponseBody as ApiResponse
import retrofit2.http.POST as ApiPath
import retrofit2.http.Body as BodyAnnotation
import io.reactivex.Observable as ApiCall
import android.util.ArrayMap

interface SearchApi {

    @ApiPath("index/index/Layout/queryRecommend")
    fun queryRecommend(@BodyAnnotation params: ArrayMap<String, String?>): ApiCall<ApiResponse>

    @ApiPath("search/search/queryRandomHotProduct")
    fun queryRandomHotProduct(@BodyAnnotation params: ArrayMap<String, String>?): ApiCall<ApiResponse>

    @ApiPath("search/search/querySearchPage")
    fun querySearchPage(@BodyAnnotation params: ArrayMap<String, String>?): ApiCall<ApiResponse>

    @ApiPath("search/feedback/addSearchFeedback")
    fun addSearchFeedback(@BodyAnnotation params: ArrayMap<String, String>?): ApiCall<ApiResponse>

    @ApiPath("search/search/queryHotSearch")
    fun queryHotSearch(@BodyAnnotation params: ArrayMap<String, String>?): ApiCall<ApiResponse>

    @ApiPath("search/search/querySuggest")
    fun querySuggest(@BodyAnnotation params: ArrayMap<String, String>?): ApiCall<ApiResponse>
}
