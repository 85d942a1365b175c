/*
 * Looks up API interfaces by type and runs Response-wrapped calls, subscribing on io and
 * delivering on the main thread, adding each to the receiver group so clearing that group cancels
 * the call.
 */
package unnamed

import com.bravovel.freshstore.bean.Response
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** The server's services, by type (the same as api<T>()). */
object Servicer {
    /**
     * Inline and reified so that T reaches api<T>() as a real type.
     */
    inline fun <reified T> service(): T = api()
}

/**
 * Runs call off the main thread; its reply reaches onSuccess on the main thread, a failed call
 * onError. The subscription joins this CompositeDisposable.
 */
fun <T> CompositeDisposable.subscribeCall(
    call: Observable<Response<T>>,
    onSuccess: (Response<T>) -> Unit,
    onError: (Throwable) -> Unit
) {
    add(call.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ onSuccess(it) }, { onError(it) }))
}
