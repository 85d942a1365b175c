package unnamed

import android.util.ArrayMap
import com.bravovel.freshstore.bean.OrderInfo
import com.bravovel.freshstore.bean.Response
import io.reactivex.Observable
import okhttp3.ResponseBody

/** OrderService.getOrderInfo for the pages whose query map is typed to hold nullable values. */
@Suppress("UNCHECKED_CAST")
fun OrderService.getOrderInfo(params: ArrayMap<String, String?>?): Observable<Response<OrderInfo>> =
    getOrderInfo(params as ArrayMap<String, String>?)

/** OrderService.selectDeliveryTime for the pages whose query map is typed to hold nullable values. */
@Suppress("UNCHECKED_CAST")
fun OrderService.selectDeliveryTime(params: ArrayMap<String, String?>?): Observable<ResponseBody> =
    selectDeliveryTime(params as ArrayMap<String, String>?)
