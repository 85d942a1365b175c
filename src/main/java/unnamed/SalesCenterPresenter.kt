/*
 * Fetches the sales list for one option through LeaderApi, subscribing on the io scheduler with
 * results on the main thread, and passes the unparsed JSON text or the failure message to the
 * view.
 */
package unnamed

import android.util.ArrayMap
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody

/** Loads the sales centre's list of a date range for view; the reply's text reaches onDataLoaded. */
class SalesCenterPresenter(private val view: SalesCenterView, private val disposables: CompositeDisposable) {

    fun loadSalesList(option: String) {
        val params = ArrayMap<String, String>()
        params["option"] = option
        ApiClient.getInstance().create(LeaderApi::class.java).getSalesList(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : JsonObserver<ResponseBody>(disposables) {
                override fun onSuccess(json: String?) {
                    // The second argument to onDataLoaded is always null from this presenter, so
                    // the view must work from the JSON text alone.
                    view.onDataLoaded(json, null)
                }

                override fun onError(e: Throwable?, message: String?) {
                    view.onFailure(message)
                }
            })
    }
}
