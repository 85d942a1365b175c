package unnamed

import android.util.ArrayMap

/**
 * Both queries send identical requests. Only the tag passed back to the view differs.
 */
class FocusQueryPresenter(var view: ShopCartView) {
    fun queryFreightCollectPage(focusName: String?, compositeDisposable: CompositeDisposable) {
        val args = ArrayMap<String, String?>()
        args["shopId"] = AppConfig.getShopId()
        args["focusName"] = focusName
        // The tag lets the shared view tell which of the two calls answered.
        subscribeStringResult(ApiClient.instance.create(HomeApi::class.java).query(args),
            { view.onSuccess(it, "queryFreightCollectPage") },
            { view.onFailure(it.toString(), "queryFreightCollectPage") }, compositeDisposable)
    }

    fun queryFreightCollectPageTitle(focusName: String?, compositeDisposable: CompositeDisposable) {
        val args = ArrayMap<String, String?>()
        args["shopId"] = AppConfig.getShopId()
        args["focusName"] = focusName
        subscribeStringResult(ApiClient.instance.create(HomeApi::class.java).query(args),
            { view.onSuccess(it, "queryFreightCollectPageTitle") },
            { view.onFailure(it.toString(), "queryFreightCollectPageTitle") }, compositeDisposable)
    }
}
