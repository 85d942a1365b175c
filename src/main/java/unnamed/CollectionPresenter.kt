/*
 * Gathers what the product details page needs: the product's current state, its detail pictures,
 * its promotions and the recipes that use it. Every request is built from an ArrayMap, run on the
 * io scheduler and observed on the main thread. Each reply goes to view with a tag that tells
 * which call it answers. The methods share no state and can be called in any order. Their replies
 * may arrive in any order too.
 */
package unnamed

import android.util.ArrayMap
import com.bravovel.freshstore.lib.base.entities.QueryPromotionResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody

/**
 * Collects what the product details page shows: the product's current state and detail pictures,
 * its promotions and the recipes that use it. Replies reach view on the main thread; requests end
 * with compositeDisposable.
 */
class CollectionPresenter(val view: DetailContract.CartCallback, val compositeDisposable: CompositeDisposable) {

    /**
     * A getter, so each call creates the CommodityApi service again from ApiClient instead of
     * keeping one.
     */
    private val api get() = ApiClient.getInstance().create(CommodityApi::class.java)

    /** Reads the product afresh (name, prices, presell and sold-out status), then its detail pictures. */
    fun updateCollectStatus(productId: String?) {
        val params = ArrayMap<String, String?>()
        params["productId"] = productId
        params["shopId"] = AppConfig.getShopId()
        params["userId"] = AppConfig.userId
        // The info and image requests below run independently. Their replies can come in either
        // order, and the tags "queryProductInfo" and "queryImage" are how view tells them apart.
        api.queryInfo(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<ResponseBody>(compositeDisposable) {
                override fun onSuccess(data: String?) {
                    view.onQueryResult(data, "queryProductInfo")
                }
            })
        val imageParams = ArrayMap<String, String?>()
        imageParams["productId"] = productId
        api.queryImage(imageParams).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<ResponseBody>(compositeDisposable) {
                override fun onSuccess(data: String?) {
                    view.onQueryResult(data, "queryImage")
                }
            })
    }

    /**
     * Passes on only a non-null result whose isSuccessful is true. A refused or empty reply calls
     * nothing on view.
     */
    fun loadPromotion(productId: String?) {
        val params = ArrayMap<String, String?>()
        params["productId"] = productId
        params["shopId"] = AppConfig.getShopId()
        params["userId"] = AppConfig.userId
        api.queryPromotion(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<QueryPromotionResult>(compositeDisposable) {
                override fun onResult(data: QueryPromotionResult?) {
                    if (data != null && data.isSuccessful) view.onPromotionLoaded(data)
                }
            })
    }

    /** The recipes recommended for this product (reply "cookBook" to view.onApiResult). */
    fun loadRecommend(productId: String?, sourceId: String?, shopId: String?) {
        val params = ArrayMap<String, String?>()
        // Falls back to sourceId only when productId is null. For example, productId null and
        // sourceId "A1" sends proId "A1".
        params["proId"] = productId ?: sourceId
        params["userId"] = AppConfig.userId
        params["shopId"] = shopId
        ApiClient.getInstance().create(ProductApi::class.java).cookBook(params)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<ResponseBody>(compositeDisposable) {
                override fun onSuccess(data: String?) {
                    view.onApiResult(data, "cookBook")
                }
            })
    }
}
