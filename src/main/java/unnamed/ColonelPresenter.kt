/*
 * Requests data for the stored location and hands the result to a view: loadColonelData sends
 * longitude and latitude to getColonelInfo, parses the JSON reply into ColonelData and passes its
 * dataInfo to the view, or sends the error text to showError.
 */
package unnamed

import android.util.ArrayMap
import com.bravovel.freshstore.bean.ColonelData
import io.reactivex.disposables.CompositeDisposable
import unnamed.RequestSubscriber.subscribeStringResult

class ColonelPresenter(var view: ApiService.ColonelView,
                       var compositeDisposable: CompositeDisposable) {

    fun loadColonelData() {
        val map = ArrayMap<String, Any>()
        map["longitude"] = AppConfig.getLongitude()
        map["latitude"] = AppConfig.getLatitude()
        // A null JSON reply calls neither showColonelData nor showError, so the view gets no
        // callback at all.
        subscribeStringResult(
            ApiClient.getInstance().create(ApiService::class.java).getColonelInfo(map),
            { json: String? ->
                if (json != null) {
                    val colonelData: ColonelData =
                        JsonUtils.fromJson(json, ColonelData::class.java)
                    view.showColonelData(colonelData.dataInfo)
                }
            },
            { message: String? ->
                view.showError(message.toString())
            },
            compositeDisposable
        )
    }



}
