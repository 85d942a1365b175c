/*
 * Declares the login-related HTTP endpoints as a Retrofit interface. Each method returns an RxJava
 * Observable, aliased as ApiCall, which sends the request when it is subscribed. Some endpoints
 * return the raw ResponseBody for the caller to parse. The others return the typed Response
 * wrapper, aliased as BaseBean. Request maps are sent as the body.
 */
package unnamed

import android.util.ArrayMap
import com.bravovel.freshstore.bean.Response as BaseBean
import com.bravovel.freshstore.bean.LoginConfig
import com.bravovel.freshstore.bean.LoginVerification
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query
import io.reactivex.Observable as ApiCall
import okhttp3.ResponseBody as ApiResponse

interface LoginApi {
    /**
     * The raw ResponseBody type leaves parsing of the login reply to the caller.
     */
    @POST("auth/login/wechart")
    fun wechatLogin(@Body map: Map<String, String?>?): ApiCall<ApiResponse>

    @GET("auth/login/config")
    fun loadLoginConfig(): ApiCall<BaseBean<LoginConfig>>

    /**
     * header defaults to an empty ArrayMap, so Kotlin callers can leave it out and no extra
     * headers are sent.
     */
    @POST("auth/login/sendverifycode")
    fun verifyCode(
        @Body map: Map<String, String?>?,
        @HeaderMap header: Map<String, String>? = ArrayMap()
    ): ApiCall<BaseBean<LoginVerification>>

    /**
     * Takes the same body and header shape as verifyCode, but returns the raw body instead of a
     * typed wrapper.
     */
    @POST("auth/login/verifycode")
    fun logIn(
        @Body map: Map<String, String?>?,
        @HeaderMap header: Map<String, String>? = ArrayMap()
    ): ApiCall<ApiResponse>


    /**
     * 绑定手机号
     *
     */
    @POST("auth/login/bindphone")
    fun bindPhone(@Body map: Map<String, String?>?): ApiCall<ApiResponse>


    /**
     * 关联活动
     *
     */
    @POST("coupon/activity/association")
    fun associateActivity(@Body map: Map<String, String>): ApiCall<BaseBean<Int?>>

    /**
     * 第三方推送账号绑定
     *
     */
    @POST("coupon/push/third/token")
    fun pushThirdToken(@Body map: ArrayMap<String, String>): ApiCall<BaseBean<Any?>>

    /**
     * 登录确认结果
     *
     */
    @GET("auth/login/ack")
    fun checkLoginAck(@Query("phoneNumber") phoneNumber: String): ApiCall<BaseBean<Boolean?>>
}
