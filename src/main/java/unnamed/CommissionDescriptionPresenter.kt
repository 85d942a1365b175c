/*
 * Loads the commission for one option value and hands it to view on the main thread. Its Observer
 * adds the subscription to disposables, so clearing disposables cancels a request that is still
 * running. A server refusal and a transport error both reach view.onFailure.
 */
package unnamed

import android.util.ArrayMap
import com.bravovel.freshstore.bean.CommissionInfo
import com.bravovel.freshstore.bean.Response
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/** Loads the commission of a date range for view; a refusal or a failed call reaches onFailure with its message. */
class CommissionDescriptionPresenter(private val view: CommissionDescriptionView, private val disposables: CompositeDisposable) {

    fun getCommissionInfo(option: String) {
        val params = ArrayMap<String, String>()
        params["option"] = option
        ApiClient.getInstance().create(LeaderApi::class.java).getCommissionInfo(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Response<CommissionInfo>> {
                override fun onSubscribe(d: Disposable) {
                    // Registering here lets the owner cancel the call through disposables.
                    disposables.add(d)
                }

                override fun onNext(response: Response<CommissionInfo>) {
                    // The server's isSuccess flag decides which callback runs. On success dataInfo
                    // is passed on even if it is null.
                    if (response.isSuccess) view.showCommissionInfo(response.dataInfo) else view.onFailure(response.message)
                }

                override fun onError(e: Throwable) {
                    // The throwable's message, which may be null.
                    view.onFailure(e.message)
                }

                override fun onComplete() {}
            })
    }
}
