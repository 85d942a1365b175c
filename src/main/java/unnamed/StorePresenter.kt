/*
 * Asks the store API whether a store matches the given coordinates and reports "success" or "fail"
 * to the AddressCallback with the caller's poistion and type. The request is made on the IO
 * scheduler and the callback runs on the main thread. On a match, store details are written into
 * AppConfig before the view is told. The subscription is handed to BroadcastCallback together with
 * the shared CompositeDisposable.
 */
package unnamed

import android.text.TextUtils
import android.util.ArrayMap
import com.blankj.utilcode.util.Utils
import com.bravovel.freshstore.bean.StoreBean
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers as IoScheduler
import io.reactivex.android.schedulers.AndroidSchedulers as MainScheduler

class StorePresenter(
    var view: AddressCallback,
    val compositeDisposable: CompositeDisposable
) {
    fun requestStores(longitude: Double?, latitude: Double?, poistion:Int?, type:String, status:String, name:String, province:String, city:String, area:String, address:String ,isReport :String) {
        val params = ArrayMap<String, String>()
        // A null coordinate is sent as the text "null", since toString on a nullable value gives
        // that.
        params.put("longitude", longitude.toString())
        params.put("latitude", latitude.toString())
        params.put("diu", "357522052261080")
        // Only the three entries put above go into the request map.
        val api = ApiClient.getInstance().create(StoreApi::class.java).matchStore(params)
        api.subscribeOn(IoScheduler.io()).observeOn(MainScheduler.mainThread()).subscribe(object : BroadcastCallback<StoreBean>(compositeDisposable) {
            override fun onFailure(msg: String?) {
                view.showError(msg)
            }
            override fun onSuccess(submitBean: StoreBean?) {
                // A null bean or a match that is false or null takes the "fail" branch.
                if (submitBean?.match == true) {
                   AppConfig.latitudeText = latitude.toString()
                    AppConfig.longitudeText = longitude.toString()
                    // Uses nonEmptyOr on the id with "-1" as the alternative.
                    AppConfig.shopId = submitBean.id.nonEmptyOr("-1")
                    AppConfig.isLoginPending = submitBean.match
                    // Fields named latitudeCache and longitudeCache receive the business start and
                    // end times through DateFormatter.todayDate_long.
                    AppConfig.latitudeCache = DateFormatter.todayDate_long(submitBean.business_startTime)
                    AppConfig.longitudeCache = DateFormatter.todayDate_long(submitBean.business_endTime)
                    // The id is persisted through DeviceInfo and ShopHelper only when non-empty,
                    // while AppConfig.shopId is set either way.
                    if(!TextUtils.isEmpty(submitBean.id)) {
                        DeviceInfo(Utils.getApp()).saveShopId(submitBean.id)
                        ShopHelper.updateShopId(submitBean.id)
                    }

                    view.onStoreMatched("success", poistion, type)
                } else {
                    view.onStoreMatched("fail", poistion, type)
                }
            }
        })
    }
}
