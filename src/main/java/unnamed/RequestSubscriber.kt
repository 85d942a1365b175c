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
    val disposable = map { it.string() }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ onSuccess(it) }, { onError(it.message) })
    disposables?.add(disposable)
}

/** The same, with the request as the first argument. */
@JvmName("subscribeRequestStringResult")
fun subscribeStringResult(
    request: Observable<ResponseBody>,
    onSuccess: (String?) -> Unit,
    onError: (String?) -> Unit,
    disposables: CompositeDisposable?,
) = request.subscribeStringResult(onSuccess, onError, disposables)
