package unnamed

import com.bravovel.freshstore.bean.Response
import com.bravovel.freshstore.bean.ShopCartLogisticDesc
import io.reactivex.Observable
import retrofit2.http.POST

/** The cart page's own endpoints. */
interface ShopCartApi {
    /** The self pick-up and express descriptions shown under the cart. */
    @POST("cart/cart/logisticDesc")
    fun getLogisticDesc(): Observable<Response<ShopCartLogisticDesc>>
}
