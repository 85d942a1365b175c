/*
 * One implementation under three call styles: the extension, the object's method taking the call
 * first, and a top-level function. The top-level function needs its JvmName because it would
 * otherwise compile to the same static signature as the extension.
 */
package unnamed

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody

/**
 * Runs a request off the main thread and hands its body, as text, to onSuccess on the main
 * thread; a failure hands its message to onError. The subscription joins disposables.
 */
fun Observable<ResponseBody>.subscribeStringResult(
    onSuccess: (String?) -> Unit,
    onError: (String?) -> Unit,
    disposables: CompositeDisposable?,
) {
    // The body is read inside map, so the read happens on the io thread. onError receives the
    // throwable's message, which may be null.
    val disposable = map { it.string() }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ onSuccess(it) }, { onError(it.message) })
    // With null disposables, the subscription is not added anywhere.
    disposables?.add(disposable)
}

/** subscribeStringResult with the call as the first argument. */
object RequestSubscriber {
    fun subscribeStringResult(
        call: Observable<ResponseBody>,
        onSuccess: (String?) -> Unit,
        onError: (String?) -> Unit,
        compositeDisposable: CompositeDisposable?,
    ) = call.subscribeStringResult(onSuccess, onError, compositeDisposable)
}
/** The same as observable.subscribeStringResult(onSuccess, onError, disposables). */
@JvmName("subscribeStringResultOf")
fun subscribeStringResult(
    observable: Observable<ResponseBody>,
    onSuccess: (String?) -> Unit,
    onError: (String?) -> Unit,
    disposables: CompositeDisposable?,
) = observable.subscribeStringResult(onSuccess, onError, disposables)
