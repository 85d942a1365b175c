package unnamed

import io.reactivex.disposables.CompositeDisposable
import android.util.ArrayMap

class CategoryPresenter(view: CategoryView, compositeDisposable: CompositeDisposable) {

    var view = view

    var compositeDisposable = compositeDisposable

    fun loadCategories(firstAppCategoryId: String?, secondAppCategoryId: String?
            , recommend: Boolean, pageNumber: Int, pageSize: Int, loadType: String?) {
        // Null ids are stored as null values; whether they are sent depends on params().
        val map = ArrayMap<String, String?>()
        map["shopId"] = AppConfig2.getShopId()
        map["recommend"] = recommend.toString()
        map["firstAppCategoryId"] = firstAppCategoryId
        map["pageSize"] = pageSize.toString()
        map["pageNumber"] = pageNumber.toString()
        map["secondAppCategoryId"] = secondAppCategoryId
        map["logisticType"] = LogisticsConfig.logisticType().toString()
        // Adding to compositeDisposable lets the owner cancel the request by clearing it, so no
        // view callback runs afterwards.
        compositeDisposable.add(HttpClient.getInstance().create(HomeApi::class.java)
                .params(map)
                .subscribeOn(q95.d())
                .observeOn(hb.c())
                .subscribe({ response ->
                    response.isSuccess.yes {
                        // loadType is handed back unchanged; a null list is passed through as
                        // null.
                        view.showCategoryList(response.getDataInfo()?.list, loadType)
                    }.otherwise {
                        view.showError(response.message)
                    }
                }, {
                    // Network or parse failures land here; the message may be null.
                    view.showError(it.message)
                }))
    }
}
