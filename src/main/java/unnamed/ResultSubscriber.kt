/*
 * Subclasses still implement onSubscribe and onNext; only errors and completion have defaults
 * here.
 */
package unnamed

import android.content.Context
import com.bravovel.freshstore.bean.Response
import io.reactivex.Observer

/**
 * Observer of a call whose reply is a Response<T>: the subscriber takes the subscription and the
 * reply (onSubscribe, onNext); a failed call reaches onError(e, errorMsg) with its message.
 */
abstract class ResultSubscriber<T>(protected val context: Context) : Observer<Response<T>> {

    open fun onError(e: Throwable, errorMsg: String) {}

    /**
     * Forwards to the two-argument overload, turning a null message into an empty string.
     */
    override fun onError(e: Throwable) = onError(e, e.message ?: "")

    override fun onComplete() {}
}
