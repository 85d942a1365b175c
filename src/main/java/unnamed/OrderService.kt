/*
 * Declares the Retrofit endpoints for orders, payment, refunds, evaluations, pick-up points and
 * shop data. Each method returns an RxJava Observable that performs the request when subscribed,
 * as AddressPresenter.checkOrder does. Methods returning ApiResponse give the raw body for callers
 * to parse themselves. Those returning BaseBean have the body decoded into that wrapper by the
 * configured converter. @QueryMap entries become URL query parameters, and @BodyAnnotation maps or
 * objects are serialized as the request body.
 */
package unnamed

import retrofit2.http.HeaderMap
import retrofit2.http.DELETE
import retrofit2.http.Path
import retrofit2.http.QueryMap
import retrofit2.http.Query
import retrofit2.http.POST
import retrofit2.http.GET
import okhttp3.ResponseBody as ApiResponse
import retrofit2.http.Body as BodyAnnotation
import io.reactivex.Observable as ApiCall
import android.util.ArrayMap
import com.bravovel.freshstore.bean.Response as BaseBean
import com.bravovel.freshstore.bean.CouponCount
import com.bravovel.freshstore.bean.EvaluationTag
import com.bravovel.freshstore.bean.EvaluationUploadBody
import com.bravovel.freshstore.bean.FreightMakeUp
import com.bravovel.freshstore.bean.OrderEvaluationListBean
import com.bravovel.freshstore.bean.OrderInfo
import com.bravovel.freshstore.bean.OrderInfoBean
import com.bravovel.freshstore.bean.OrderPaidOrder
import com.bravovel.freshstore.bean.RefundInfoRequest

interface OrderService {
    /**
     * Shares its path with getOrderInfo. This one takes any values in the query map and returns
     * the raw body, while getOrderInfo takes strings and returns a typed BaseBean<OrderInfo>.
     */
    @GET("order/app/getOrderInfo")
    fun getOrderDetail(@QueryMap params: ArrayMap<String, Any>): ApiCall<ApiResponse>

    @GET("order/app/pay/info")
    fun getPayInfo(@Query("orderNo") orderNo: String?): ApiCall<ApiResponse>

    /**
     * externalId is substituted into the path segment, URL-encoded by Retrofit.
     */
    @GET("pay/order/{externalId}")
    fun getPayOrderByExternalId(@Path("externalId") externalId: String): ApiCall<ApiResponse>

    /**
     * Same path as queryEvaluationOrderList, which returns a typed OrderEvaluationListBean instead
     * of the raw body.
     */
    @GET("order/app/queryOrderListInfo")
    fun queryOrderList(@QueryMap params: ArrayMap<String, String?>?): ApiCall<ApiResponse>

    @GET("order/app/getOrderInfo")
    fun getOrderInfo(@QueryMap params: ArrayMap<String, String>?): ApiCall<BaseBean<OrderInfo>>

    @POST("cart/app/v2/reBuy")
    fun reBuy(@BodyAnnotation params: ArrayMap<String, String?>?): ApiCall<ApiResponse>

    @GET("order/app/order/queryIsNewUser")
    fun queryIsNewUser(@Query("userId") userId: String, @Query("logisticType") logisticType: String?= null): ApiCall<BaseBean<Int>>

    @GET("order/app/order/getCancelReasons")
    fun getCancelReasons(): ApiCall<ApiResponse>

    @GET("order/app/orderRefund/reason")
    fun getRefundReasons(@QueryMap params: ArrayMap<String, String?>?): ApiCall<ApiResponse>

    @POST("order/app/orderRefund/add")
    fun addRefund(@BodyAnnotation params: RefundInfoRequest?): ApiCall<ApiResponse>

    @POST("order/app/orderRefund/cancel")
    fun cancelRefund(@BodyAnnotation params: ArrayMap<String, String?>?): ApiCall<ApiResponse>

    /**
     * The path segment is written cancleOrder, while the method is named cancelOrder.
     */
    @POST("order/app/cancleOrder")
    fun cancelOrder(@BodyAnnotation params: ArrayMap<String, Any?>?): ApiCall<ApiResponse>

    /**
     * Same as getPayInfo but also sends paymentVersion; a null value for either parameter is
     * dropped from the query.
     */
    @GET("order/app/v2/pay/info")
    fun getPayInfoV2(@Query("orderNo") orderNo: String?, @Query("paymentVersion") paymentVersion: String?): ApiCall<ApiResponse>

    @GET("configura/v1/decoration/app/list")
    fun getDecorationList(): ApiCall<ApiResponse>

    @POST("order/app/payOrder")
    fun createPayment(@BodyAnnotation params: ArrayMap<String, String?>?): ApiCall<ApiResponse>

    /**
     * createPayment posts string values to order/app/payOrder, while this method posts values of
     * any type to the v2 path.
     */
    @POST("order/app/v2/payOrder")
    fun payOrder(@BodyAnnotation params: ArrayMap<String, Any?>): ApiCall<ApiResponse>

    @GET("order/app/orderRefund/queryRefundItem")
    fun queryRefundItems(@QueryMap params: ArrayMap<String, String?>?): ApiCall<ApiResponse>

    @GET("order/app/queryOrderNumber")
    fun queryOrderNumber(): ApiCall<ApiResponse>

    @GET("order/app/order/isGrayPay")
    fun isGrayPay(@Query("pickPointId") pickPointId: String): ApiCall<ApiResponse>

    @POST("pay/paidOrder")
    fun submitPaidOrder(@BodyAnnotation order: OrderPaidOrder): ApiCall<ApiResponse>

    /**
     * Any entries in the header map are added as request headers; the default empty map adds none.
     */
    @POST("order/app/v2/add")
    fun createOrderV1(@BodyAnnotation orderInfo: OrderInfoBean?
                      , @HeaderMap params: ArrayMap<String, String>? = ArrayMap()
    ): ApiCall<ApiResponse>

    /**
     * The request that AddressPresenter.checkOrder sends. Its map mixes strings, a nullable coupon
     * number and the ProductCanBuyBean list, all serialized into one body.
     */
    @POST("order/app/v4/checkOrderInfo")
    fun checkOrderInfo(@BodyAnnotation params: ArrayMap<String, Any?>): ApiCall<ApiResponse>

    @GET("order/app/queryUnPayInfoForNewUser")
    fun queryUnpaidInfoForNewUser(): ApiCall<ApiResponse>

    @GET("product/app/comments/tags")
    fun getEvaluationTags(): ApiCall<BaseBean<List<EvaluationTag>>>

    @POST("order/app/updateReserveTime")
    fun updateReserveTime(@BodyAnnotation params: ArrayMap<String, String?>?): ApiCall<ApiResponse>

    @GET("order/app/queryOrderListInfo")
    fun queryEvaluationOrderList(@QueryMap params: ArrayMap<String, Any?>): ApiCall<BaseBean<OrderEvaluationListBean>>

    @POST("coupon/couponInfo/user/couponCount")
    fun getCouponCount(): ApiCall<BaseBean<CouponCount>>

    @GET("order/app/queryOrderNumberV2")
    fun queryOrderNumberV2(): ApiCall<ApiResponse>

    @POST("order/app/comments/v2")
    fun uploadEvaluation(@BodyAnnotation list: EvaluationUploadBody): ApiCall<BaseBean<Any?>>

    /**
     * The order number goes into the path, and the reply is decoded into a BaseBean with an
     * untyped payload.
     */
    @DELETE("order/app/comments/v2/{orderNo}")
    fun deleteEvaluation(@Path("orderNo") orderNo: String): ApiCall<BaseBean<Any?>>

    @GET("order/app/v1/selectDeliveryTime")
    fun selectDeliveryTime(@QueryMap params: ArrayMap<String, String>?): ApiCall<ApiResponse>

    @POST("order/app/comment/add")
    fun addComment(@BodyAnnotation params: ArrayMap<String, String>?): ApiCall<ApiResponse>

    @POST("store/pickPoint/list")
    fun listPickPoints(@BodyAnnotation params: ArrayMap<String, Any?>): ApiCall<ApiResponse>

    @GET("order/app/queryTrade")
    fun queryTrade(@QueryMap params: ArrayMap<String, String>?): ApiCall<ApiResponse>

    /**
     * The list inside BaseBean is nullable, so callers must handle a null list even on success.
     */
    @POST("index/index/Layout/queryFreightCollectPage")
    fun queryFreightCollectPage(@BodyAnnotation map: ArrayMap<String, String>): ApiCall<BaseBean<List<FreightMakeUp>?>>

    @POST("product/app/comments/page")
    fun queryCommentPage(@BodyAnnotation params: ArrayMap<String, Any?>): ApiCall<ApiResponse>

    /** The shop's details; the confirmation page reads its pick-up window (selfPick_startTime, selfPick_endTime). */
    @GET("store/shop/queryShopInfoById")
    fun queryShopInfoById(@Query("shopId") shopId: String?): ApiCall<ApiResponse>

    /**
     * orderNo is non-null here, while getPayInfo accepts a null order number.
     */
    @GET("order/app/order/getPayResult")
    fun getPayResult(@Query("orderNo") orderNo: String): ApiCall<ApiResponse>

    /** The group leader of a pick-up point (ApiService.getColonelInfo); the body is an OrderColonelData. */
    @GET("store/pickPoint/colonel")
    fun queryColonelInfo(@Query("pickPointId") pickPointId: String?): ApiCall<ApiResponse>

    /** An order with its parcels (orderTrack) and pick-up or delivery details, for the logistics page. */
    @GET("order/app/getLogisticsDetail")
    fun getLogisticsDetail(@QueryMap params: ArrayMap<String, Any>): ApiCall<ApiResponse>
}
