/*
 * Sends the same shop-scoped query from two methods and reports the outcome to a ShopCartView.
 * Each reply is labelled with the sending method's name, so the view can tell the two replies
 * apart. Both methods build identical arguments, the current shop id plus focusName, and only the
 * tag differs.
 */
package unnamed

import android.util.ArrayMap
import io.reactivex.disposables.CompositeDisposable

class FocusQueryPresenter(var view: ShopCartView) {
    fun queryFreightCollectPage(focusName: String?, compositeDisposable: CompositeDisposable) {
        val args = ArrayMap<String, String?>()
        args["shopId"] = AppConfig.getShopId()
        args["focusName"] = focusName
        ApiClient.getInstance().create(HomeApi::class.java).query(args).subscribeStringResult(
            { view.onResponse(it, "queryFreightCollectPage") },
            { view.onError(it.toString(), "queryFreightCollectPage") }, compositeDisposable)
    }

    fun queryFreightCollectPageTitle(focusName: String?, compositeDisposable: CompositeDisposable) {
        val args = ArrayMap<String, String?>()
        args["shopId"] = AppConfig.getShopId()
        args["focusName"] = focusName
        // Errors reach the view as toString text under the same tag, and the subscription is
        // handed the caller's CompositeDisposable.
        ApiClient.getInstance().create(HomeApi::class.java).query(args).subscribeStringResult(
            { view.onResponse(it, "queryFreightCollectPageTitle") },
            { view.onError(it.toString(), "queryFreightCollectPageTitle") }, compositeDisposable)
    }
}
