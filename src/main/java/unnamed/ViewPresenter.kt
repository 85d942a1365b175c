package unnamed

import android.util.ArrayMap

class ViewPresenter(var view: PromotionListener) {

    fun requestShopList(compositeDisposable: ni0) {
        val params = ArrayMap<String, String?>()
        params["shopId"] = AppConfig.getShopId()
        HttpClient.getInstance().create(HomeApi::class.java).queryOperationInfo(params).J5(q95.d()).b4(hb.c())
            .d(PresenterCallback(compositeDisposable, this))
    }

    /**
     * Both outcomes go straight to the view; success passes the raw response string unparsed.
     */
    class PresenterCallback(compositeDisposable: ni0, private val presenter: ViewPresenter) : BaseObserver<cz4>(compositeDisposable) {

        override fun onSuccess(data: String?) {
            presenter.view.onOperationInfoLoaded(data)
        }

        override fun onFailure(e: Throwable?, errorMsg: String?) {
            presenter.view.onFailure(errorMsg)
        }
    }
}
