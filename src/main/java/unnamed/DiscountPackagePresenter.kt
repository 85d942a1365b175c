/*
 * Posts a paged package query through Retrofit on the IO scheduler and gives the raw answer to the
 * PackageView on the main thread. The observer receives the caller's CompositeDisposable.
 * actionType is never sent to the server; it only travels back with the answer, so the view knows
 * which call that answer belongs to.
 */
package unnamed

import android.util.ArrayMap
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST
import io.reactivex.Observable

/** Loads the discount packages a product is part of, one page at a time. */
class DiscountPackagePresenter(val view: PackageView, val compositeDisposable: CompositeDisposable) {

    interface PackageApi {
        /** productId, skuId, packageId, type, pageSize, pageNumber, shopId -> returnCode and pageData (the packages, at the top of the answer). */
        @POST("product/package/queryPackagePage")
        fun queryPackagePage(@Body params: ArrayMap<String, String?>): Observable<ResponseBody>
    }

    fun requestPackages(productId: String?, skuId: String?, packageId: String?, type: String?, pageSize: Int, pageNumber: Int, actionType: String) {
        val params = ArrayMap<String, String?>()
        params["productId"] = productId
        params["skuId"] = skuId
        params["packageId"] = packageId
        params["type"] = type
        // The map holds only strings, so the numbers are sent as text: pageSize 20 and pageNumber
        // 2 become "20" and "2".
        params["pageSize"] = pageSize.toString()
        params["pageNumber"] = pageNumber.toString()
        // The shop id is read at call time, so if the shop changes between pages, later pages come
        // from the new shop.
        params["shopId"] = AppConfig.getShopId()
        ApiClient.getInstance().create(PackageApi::class.java).queryPackagePage(params)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<ResponseBody>(compositeDisposable) {
                override fun onSuccess(data: String?) {
                    view.onPackagesLoaded(data, actionType)
                }

                // The failure message is dropped; the view only learns that it should offer a
                // retry.
                override fun onFailure(message: String?) {
                    view.onRetry()
                }
            })
    }
}
