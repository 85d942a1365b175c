/*
 * Forwards a request to subscribeStringResult, whose callbacks take the body text or a failure
 * message, with the subscription tied to disposables.
 */
package unnamed

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import okhttp3.ResponseBody

/** Runs a request whose body is read as text: onSuccess gets it, onError the failure's message. */
object RxUtils {
    fun request(
        observable: Observable<ResponseBody>,
        onSuccess: (String?) -> Unit,
        onError: (String?) -> Unit,
        disposables: CompositeDisposable
    ) = observable.subscribeStringResult(onSuccess, onError, disposables)
}
