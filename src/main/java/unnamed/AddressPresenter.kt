/*
 * Asks the server for the address and pick-up points near the user's coordinates, selects a
 * pick-up point and pre-checks an order, then reports each outcome to the AddressCallback2 view.
 * Every method builds a fresh parameter map, creates the request through ApiClient and subscribes
 * with the shared CompositeDisposable, so the owner can dispose pending calls together. Successful
 * bodies are parsed with JsonUtils.DEFAULT into bean classes before they reach the view.
 */
package unnamed

import android.util.ArrayMap
import com.bravovel.freshstore.bean.AddressBean
import com.bravovel.freshstore.bean.PickPointsBean
import com.bravovel.freshstore.bean.ProductCanBuyBean
import org.json.JSONObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody as ApiResponse
import unnamed.JsonObserver as ResponseObserver

class AddressPresenter(var view: AddressCallback2, var compositeDisposable: CompositeDisposable) {
    val params = ArrayMap<String, String>()

    /**
     * Sends the coordinates held by AppConfig. A parsed AddressBean goes to onAddressLoaded, and a
     * request error sends onAddressLoaded(null), so the view must accept null.
     */
    fun loadAddress() {
        val params = ArrayMap<String, Any>()
        params["longitude"] = AppConfig.getLongitude()
        params["latitude"] = AppConfig.getLatitude()
        val orderCall = ApiClient.getInstance().create(ApiService::class.java).getAddress(params)
        RequestSubscriber.subscribeStringResult(orderCall, onSuccess = { result ->
            if (result == null) return@subscribeStringResult
            try {
                // A null body returns early without telling the view, and a parse failure is only
                // printed, so in both cases the view gets no callback.
                val addressBean = JsonUtils.DEFAULT.fromJson(result, AddressBean::class.java)
                view.onAddressLoaded(addressBean)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, onError = {
            view.onAddressLoaded(null)
        }, compositeDisposable = compositeDisposable)
    }

    fun loadPickPoints() {
        val params = ArrayMap<String, Any>()
        // Coordinates come from EventTracker as strings, with "" as the default, while loadAddress
        // reads them from AppConfig.
        params["longitude"] = EventTracker.getInstance().getString("LONGITUDE", "")
        params["latitude"] = EventTracker.getInstance().getString("LATITUDE", "")
        val orderCall = ApiClient.getInstance().create(ApiService::class.java).getPickPoints(params)
        RequestSubscriber.subscribeStringResult(orderCall, onSuccess = { result ->
            if (result == null) return@subscribeStringResult
            try {
                val addressBean = JsonUtils.DEFAULT.fromJson(result, PickPointsBean::class.java)
                // The parsed list goes to onPickPointChosen, but an error reaches the view as
                // onAddressLoaded(null), not through a pick-point callback.
                view.onPickPointChosen(addressBean)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, onError = {
            view.onAddressLoaded(null)
        }, compositeDisposable = compositeDisposable)
    }


    /**
     * Same request shape as loadPickPoints, but against getNearestPickPoint, and the result is
     * delivered through onPickPointsLoaded.
     */
    fun loadNearestPickPoint() {
        val params = ArrayMap<String, String>()
        params["longitude"] = EventTracker.getInstance().getString("LONGITUDE", "")
        params["latitude"] = EventTracker.getInstance().getString("LATITUDE", "")
        val orderCall = ApiClient.getInstance().create(ApiService::class.java).getNearestPickPoint(params)
        RequestSubscriber.subscribeStringResult(orderCall, onSuccess = { result ->
            if (result == null) return@subscribeStringResult
            try {
                val addressBean = JsonUtils.DEFAULT.fromJson(result, PickPointsBean::class.java)
                view.onPickPointsLoaded(addressBean)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, onError = {
            view.onAddressLoaded(null)
        }, compositeDisposable = compositeDisposable)
    }

    fun selectPickPoint(pickPointId: Long) {
        val params = ArrayMap<String, Any>()
        // The device-id fallback from AppConfig is sent as userId. On success the raw response
        // string goes unparsed to onToast.
        params["userId"] = AppConfig.deviceIdFallback
        params["pickPointId"] = pickPointId
        val orderCall = ApiClient.getInstance().create(ApiService::class.java).selectPickPoint(params)
        RequestSubscriber.subscribeStringResult(orderCall, onSuccess = { result ->
            view.onToast(result)
        }, onError = {
            view.onKeywordChanged(if (it != null) {
                // The error text is read as a JSON object and its "message" field is forwarded to
                // onKeywordChanged. optString gives "" when that field is absent, and a null error
                // also gives "".
                JSONObject(it).optString("message")
            } else "")
        }, compositeDisposable = compositeDisposable)
    }

    /**
     * region is not sent to the server. It is only handed back to onRegionSelected with the result
     * and the fixed tag "checkOrderInfo".
     */
    fun checkOrder(couponNo: String?, region: String?, isCheckCoupon: String?, logisticType: String?, orderType: String, orderItemList: List<ProductCanBuyBean>?, pickPointId: String, cutPrice: Boolean) {
        val params = ArrayMap<String, Any?>()
        params["shopId"] = AppConfig.getShopId()
        params["userId"] = "1"
        params["couponNo"] = couponNo
        params["isCheckCoupon"] = isCheckCoupon
        // Only a logisticType of exactly "1" gives selfSufficient "true"; null or any other value
        // gives "false". logisticType itself is also sent unchanged.
        params["selfSufficient"] = if ("1" == logisticType) "true" else "false"
        params["orderType"] = orderType
        params["orderItemList"] = orderItemList
        params["longitude"] = AppConfig.getLongitude()
        params["latitude"] = AppConfig.getLatitude()
        params["logisticType"] = logisticType
        params["pickPointId"] = pickPointId
        params["cutPrice"] = cutPrice.toString()
        // This method subscribes directly instead of going through RequestSubscriber. The request
        // runs on the io scheduler and the observer's callbacks run on the Android main thread.
        val orderCall = ApiClient.getInstance().create(OrderService::class.java).checkOrderInfo(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        orderCall.subscribe(object : ResponseObserver<ApiResponse>(compositeDisposable) {
            override fun onSuccess(result: String?) {
                view.onRegionSelected(result, region, "checkOrderInfo")
            }

            override fun onFailed(e: Throwable?, message: String?) {
                // Failures are ignored here.
            }
        })
    }
}
