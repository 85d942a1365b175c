/*
 * Routes each emitted value by its reply code. A value that is not a BaseResult counts as a
 * success and is passed on untouched, so the observer also suits plain replies.
 */
package unnamed

import com.blankj.utilcode.util.ToastUtils
import com.bravovel.freshstore.lib.base.entities.BaseResult
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Observer of one server call whose reply is a BaseResult: a successful reply reaches onSuccess,
 * a 401 (not logged in) reaches onFinish, any other code or a failed call reaches onError with the
 * message (shown as a toast unless overridden). The subscription joins compositeDisposable.
 */
abstract class ApiObserver<T>(private val compositeDisposable: CompositeDisposable?) : Observer<T> {

    abstract fun onSuccess(data: T?)

    open fun onError(msg: String?) {
        if (!msg.isNullOrEmpty()) ToastUtils.showShort(msg)
    }

    /** The reply said the user must log in first (401). */
    open fun onFinish() {}

    override fun onSubscribe(d: Disposable) {
        compositeDisposable?.add(d)
    }

    override fun onNext(t: T) {
        val result = t as? BaseResult
        when {
            result == null || result.isSuccessful -> onSuccess(t)
            // A 401 never reaches onError, so no toast shows for it; subclasses decide what
            // happens next.
            result.returnCode == 401 -> onFinish()
            else -> onError(result.message)
        }
    }

    override fun onError(e: Throwable) {
        // A failed call and an error reply share the same onError(String), so one override covers
        // both; a throwable with no message shows no toast.
        onError(e.message)
    }

    override fun onComplete() {}
}
