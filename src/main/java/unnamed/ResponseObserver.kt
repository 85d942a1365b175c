/*
 * Turns the Observer callbacks into onSuccess and onFailure; subscription and completion are
 * ignored.
 */
package unnamed

import android.content.Context
import com.bravovel.freshstore.bean.Response
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Observer of a call whose reply is a Response<T>: the reply, whatever its code, reaches
 * onSuccess; a failed call reaches onFailure with its message.
 */
abstract class ResponseObserver<T>(protected val context: Context) : Observer<Response<T>> {

    abstract fun onSuccess(baseBean: Response<T>)

    open fun onFailure(e: Throwable, errorMsg: String) {}

    /**
     * The Disposable is not kept, so this observer cannot cancel the call.
     */
    override fun onSubscribe(d: Disposable) {}

    override fun onNext(response: Response<T>) = onSuccess(response)

    /**
     * A null message reaches onFailure as an empty string.
     */
    override fun onError(e: Throwable) = onFailure(e, e.message ?: "")

    override fun onComplete() {}
}
