/*
 * Loads the shop's operation info. requestShopList queries HomeApi with the current shop id on io
 * and delivers on the main thread to PresenterCallback, which passes the raw reply text or the
 * error message to the view.
 */
package unnamed

import android.util.ArrayMap
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody

class ViewPresenter(var view: FailureListener) {

    fun requestShopList(compositeDisposable: CompositeDisposable) {
        val params = ArrayMap<String, String?>()
        params["shopId"] = AppConfig.getShopId()
        ApiClient.getInstance().create(HomeApi::class.java).queryOperationInfo(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(PresenterCallback(compositeDisposable, this))
    }

    /**
     * Reaches the view through the presenter, so assigning a new view redirects replies that
     * arrive later.
     */
    class PresenterCallback(compositeDisposable: CompositeDisposable, private val presenter: ViewPresenter) : BaseObserver<ResponseBody>(compositeDisposable) {

        override fun onSuccess(data: String?) {
            presenter.view.onOperationInfoLoaded(data)
        }

        override fun onFailure(e: Throwable?, errorMsg: String?) {
            presenter.view.onFailure(errorMsg)
        }
    }
}
