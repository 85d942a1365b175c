/*
 * Subscribes requests on the io scheduler, delivers results on the main thread and adds each
 * subscription to the caller's CompositeDisposable, so clearing that group cancels it.
 */
package unnamed

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody

/**
 * Runs a request off the main thread and hands its reply, on the main thread, to onNext (or the
 * failure to onError); the subscription joins disposables, so it ends with the page.
 */
fun <T> subscribeSafely(
    disposables: CompositeDisposable,
    observable: Observable<T>,
    onNext: (T) -> Unit,
    onError: (Throwable) -> Unit
) {
    disposables.add(
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onNext(it) }, { onError(it) })
    )
}

/** Like subscribeSafely, for a raw reply: onNext gets the body as text. */
fun subscribe(
    observable: Observable<ResponseBody>,
    onNext: (String?) -> Unit,
    onError: (Throwable) -> Unit,
    disposables: CompositeDisposable
) {
    // map sits upstream of subscribeOn, so string() reads the body on an io thread; a read failure
    // reaches onError.
    subscribeSafely(disposables, observable.map { it.string() }, onNext, onError)
}
