package unnamed

import android.util.ArrayMap
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody

/** A page that lists a promotion's goods. */
interface ProductListView {
    /** data is the raw reply (a CollectBillsBean); type is the tag the page was asked under. */
    fun onDataLoaded(data: String?, type: String?)

    fun releaseAdapter()
}

/** Loads a promotion's goods a page at a time and hands each reply to the view. */
class ProductListPresenter(val view: ProductListView, val compositeDisposable: CompositeDisposable) {

    fun loadProducts(productId: String?, skuId: String?, promotionId: String?, promotionType: String?, pageSize: Int, pageNumber: Int, type: String) {
        val params = ArrayMap<String, String?>()
        params["productId"] = productId
        params["skuId"] = skuId
        params["promotionId"] = promotionId
        params["promotionType"] = promotionType
        params["pageSize"] = pageSize.toString()
        params["pageNumber"] = pageNumber.toString()
        params["shopId"] = AppConfig.shopId
        ApiClient.getInstance().create(PromotionProductApi::class.java).queryPromotionProducts(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : JsonObserver<ResponseBody>(compositeDisposable) {
                override fun onSuccess(json: String?) {
                    view.onDataLoaded(json, type)
                }

                override fun onFailed(e: Throwable?, message: String?) {}
            })
    }
}
