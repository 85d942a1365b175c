/*
 * Fetches one page of a shop's product list for the given categories and reports it to a
 * ProductListView. loadCategories packs its arguments, shop id and logistic type into a string
 * map, runs queryProductList on the io scheduler and delivers on the main thread. A successful
 * response goes to onProductsLoaded, while an unsuccessful response or a stream error goes to
 * showErrorMessage. The subscription joins the shared CompositeDisposable, so clearing that
 * cancels pending loads.
 */
package unnamed

import io.reactivex.disposables.CompositeDisposable
import android.util.ArrayMap
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CategoryPresenter(view: ProductListView, compositeDisposable: CompositeDisposable) {

    var view = view

    var compositeDisposable = compositeDisposable

    fun loadCategories(firstAppCategoryId: String?, secondAppCategoryId: String?
            , recommend: Boolean, pageNumber: Int, pageSize: Int, loadType: String?) {
        val map = ArrayMap<String, String?>()
        map["shopId"] = AppConfig.getShopId()
        map["recommend"] = recommend.toString()
        map["firstAppCategoryId"] = firstAppCategoryId
        map["pageSize"] = pageSize.toString()
        map["pageNumber"] = pageNumber.toString()
        map["secondAppCategoryId"] = secondAppCategoryId
        map["logisticType"] = LogisticsConfig.getLogisticType().toString()
        compositeDisposable.add(ApiClient.getInstance().create(HomeApi::class.java)
                .queryProductList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    response.isSuccess.yes {
                        // loadType is never sent to the server; it is passed back unchanged so the
                        // view knows which load this list answers.
                        view.onProductsLoaded(response.getDataInfo()?.list, loadType)
                    }.otherwise {
                        view.showErrorMessage(response.message)
                    }
                }, {
                    view.showErrorMessage(it.message)
                }))
    }
}
