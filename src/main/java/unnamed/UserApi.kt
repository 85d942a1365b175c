/*
 * Declares Retrofit endpoints for the invited-user list and the invite summary, both returning raw
 * ResponseBody streams, plus a callback interface for delivering parsed results or errors.
 */
package unnamed

import android.util.ArrayMap
import com.bravovel.freshstore.bean.UserListBean
import com.bravovel.freshstore.bean.UserSummary
import com.bravovel.freshstore.bean.Response
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body as BodyAnnotation
import retrofit2.http.POST

interface UserApi {
    //用户邀请/团队--邀请用户列表
    @POST("group/app/group/user/list")
    fun getUserList(@BodyAnnotation map: ArrayMap<String, String>): Observable<ResponseBody>

    //邀请概览统计
    @POST("group/app/group/user/summary")
    fun getUserSummary(): Observable<ResponseBody>


    interface UserCallback {
        fun onSummaryLoaded(summary: UserSummary?)
        fun onUserListLoaded(list: UserListBean, type: String?)
        fun onError(error: String?)
    }
}
