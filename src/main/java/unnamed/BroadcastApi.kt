package unnamed

import android.util.ArrayMap
import com.bravovel.freshstore.bean.CommodityBroadCast
import com.bravovel.freshstore.bean.MessageCount
import com.bravovel.freshstore.bean.Response
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST

/** The product details page's broadcast strip: recent buyers' lines for a product. */
interface BroadcastApi {
    /** shopId, productId; dataInfo is the list of lines (userLogo, content). */
    @POST("product/product/queryBroadcast")
    fun queryBroadcast(@Body params: ArrayMap<String, String?>): Observable<Response<List<CommodityBroadCast>>>

    /** The user's unread messages: total and per kind (coupon, express, system) with titles. */
    @POST("message/message/unreadCount")
    fun getMessageCount(): Observable<Response<MessageCount>>

    /** The customer service phone number (dataInfo). */
    @POST("message/message/customerService")
    fun getCustomerService(): Observable<Response<String>>

    /** One page of messages of a kind (type, pageNumber, pageSize); the body is a MessageBean. */
    @POST("message/message/page")
    fun getMessages(@Body params: ArrayMap<String, Any>): Observable<ResponseBody>

    /** Marks messages read (id: one id or ids joined by commas). */
    @POST("message/message/read")
    fun markRead(@Body params: ArrayMap<String, Any>): Observable<Response<Any>>
}
