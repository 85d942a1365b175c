/*
 * Each subscription joins the group as it starts, so clearing the group cuts the request off.
 * Every reply comes through onNext and every error through onError.
 */
package unnamed

import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody

/**
 * Observer of one request whose subscription joins the given group, so clearing the group drops
 * the reply. A raw body reaches onSuccess as text, any other reply reaches onResult; a failure
 * reaches onFailure(e, message), which by default hands the message to onFailure(message).
 */
abstract class BaseObserver<T>(private val compositeDisposable: CompositeDisposable?) : Observer<T> {

    open fun onSuccess(data: String?) {}

    open fun onResult(data: T?) {}

    open fun onFailure(e: Throwable?, errorMsg: String?) {
        onFailure(errorMsg)
    }

    open fun onFailure(message: String?) {}

    override fun onSubscribe(d: Disposable) {
        // With a null group the subscription is not tracked, and the reply always arrives.
        compositeDisposable?.add(d)
    }

    override fun onNext(t: T) {
        if (t is ResponseBody) {
            val text = try {
                // string() reads the whole body. If reading fails, the error goes to onError and
                // the return stops onSuccess from running.
                t.string()
            } catch (e: Exception) {
                onError(e)
                return
            }
            onSuccess(text)
        } else {
            onResult(t)
        }
    }

    override fun onError(e: Throwable) {
        onFailure(e, e.message)
    }

    /**
     * Completion does nothing, since each outcome has already been delivered by onNext or onError.
     */
    override fun onComplete() {}
}
