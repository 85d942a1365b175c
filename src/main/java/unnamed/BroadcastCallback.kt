/*
 * Failures pass down a chain: onFailure(code, msg) goes to onError(msg), which goes to
 * onFailure(msg). Overriding any step stops the chain there.
 */
package unnamed

import com.bravovel.freshstore.bean.Response
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Observer of a call whose reply is a Response<T>: dataInfo of a successful reply (200000) reaches
 * onSuccess; another code or a failed call reaches onError with its message, which by default
 * hands it to onFailure. The subscription joins compositeDisposable.
 */
abstract class BroadcastCallback<T>(private val compositeDisposable: CompositeDisposable?) : Observer<Response<T>> {

    abstract fun onSuccess(t: T?)

    open fun onError(message: String?) {
        onFailure(message)
    }

    open fun onFailure(errStr: String?) {}

    override fun onSubscribe(d: Disposable) {
        // With a null group the call is not tracked and cannot be cut off by clearing.
        compositeDisposable?.add(d)
    }

    /** A reply whose code is not 200000: by default its message goes to onError. */
    open fun onFailure(code: Int, msg: String?) {
        onError(msg)
    }

    /** A message that comes with a successful reply. */
    open fun onMessage(msg: String?) {}

    override fun onNext(response: Response<T>) {
        // A successful reply hands over dataInfo, which may be null. Any other reply brings its
        // code and message to onFailure.
        if (response.isSuccess) onSuccess(response.dataInfo) else onFailure(response.returnCode, response.message)
    }

    override fun onError(e: Throwable) {
        // A call that failed in transport has no reply code, so it enters the chain at onError
        // with the exception's message.
        onError(e.message)
    }

    override fun onComplete() {}
}
