/*
 * Sends three requests through ApiService: pick points near a location, address data, and binding
 * a chosen pick point. Each outcome is reported to the view callback. Every request passes its
 * parameters in an ArrayMap, subscribes through subscribeStringResult and registers with the
 * shared compositeDisposable. Responses are parsed with JsonUtils. A parse failure is only printed
 * and never forwarded, and request errors reach onError2 as text.
 */
package unnamed

import android.util.ArrayMap
import com.bravovel.freshstore.bean.AddressBean
import com.bravovel.freshstore.bean.ColonelData
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject
import io.reactivex.disposables.CompositeDisposable

class MapAddressPresenter(
    var view: AddressApi.Callback,
    var compositeDisposable: CompositeDisposable
) {

    // 获取团长
    fun loadColonels(
        latitude: Double = AppConfig.latitude,
        longitude: Double = AppConfig.longitude
    ) {
        // With no arguments, the defaults take the coordinates from AppConfig, so the query runs
        // around the stored location.
        val arrayMap = ArrayMap<String, Any>()
        arrayMap["longitude"] = longitude
        arrayMap["latitude"] = latitude

        view.apply {
            ApiClient.getInstance().create(ApiService::class.java)
                .getPickPoints(arrayMap)
                .subscribeStringResult({
                    // A null response string is dropped without any callback to the view.
                    it?.let { result ->
                        val dataBean = try {
                            JsonUtils.fromJson(result, ColonelData::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }

                        // If parsing threw, dataBean is null and onColonelDataLoaded is skipped,
                        // so the view gets neither data nor an error.
                        dataBean?.let {
                            view.onColonelDataLoaded(it)
                        }
                    }
                }, {
                    view.onError2(it.toString())
                },
                    compositeDisposable
                )
        }
    }

    // 查询收货地址
    fun loadAddress() {
        val arrayMap = ArrayMap<String, Any>()
        arrayMap["longitude"] = AppConfig.longitude
        arrayMap["latitude"] = AppConfig.latitude

        view.apply {
            ApiClient.getInstance().create(ApiService::class.java)
                .getAddress(arrayMap)
                .subscribeStringResult({
                    it?.let { result ->
                        try {
                            val dataBean =
                                JsonUtils.fromJson(result, AddressBean::class.java)
                            // The callback runs inside the try, so an exception thrown by
                            // onAddressLoaded itself is also caught and only printed.
                            view.onAddressLoaded(dataBean)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }, {
                    view.onError2(it.toString())
                },
                    compositeDisposable
                )
        }
    }

    // 选中自提点
    fun selectPickPoint(pickPointId: String?, pick_point_distance: String?) {
        val arrayMap = ArrayMap<String, Any>()
        // The user is identified by AppConfig.deviceIdFallback, not by any argument to this
        // method.
        arrayMap["userId"] = AppConfig.deviceIdFallback
        arrayMap["pickPointId"] = pickPointId
        view.apply {
            ApiClient.getInstance().create(ApiService::class.java)
                .bindPickPoint(arrayMap)
                .subscribeStringResult({
                    // The analytics event is tracked only after bindPickPoint succeeds; a null id
                    // or distance leaves its key out, because JSONObject.put with null removes the
                    // mapping.
                    val obj = JSONObject()
                    obj.put("pick_point_id", pickPointId)
                    obj.put("pick_point_distance", pick_point_distance)
                    SensorsDataAPI.sharedInstance().track("ppSelectedOnMapPage", obj)

                    view.onSubmitResult(it.toString())
                }, {
                    view.onError2(it.toString())
                },
                    compositeDisposable
                )
        }
    }
}
