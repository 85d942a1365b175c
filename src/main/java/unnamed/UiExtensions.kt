/*
 * Kotlin helpers for text input, image loading, toasts and RxJava network calls. Each network
 * helper subscribes on the io scheduler and delivers results on the Android main thread. It also
 * adds the subscription to the caller's CompositeDisposable, so clearing that container cancels
 * pending calls.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import io.reactivex.Observable as ApiCall
import io.reactivex.Observer as HttpObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody as ApiResponse
import java.net.SocketException

/**
 * Adds a new watcher on every call, so calling this twice fires both lambdas; only onTextChanged
 * forwards the current text.
 */
inline fun EditText.setOnTextChanged(crossinline onTextChanged: (CharSequence?) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            onTextChanged.invoke(s)
        }

        override fun afterTextChanged(s: Editable?) {
        }
    })
}

/**
 * Returns the text untrimmed: "  " counts as blank and shows the toast with a null result, while "
 * a " comes back with its spaces.
 */
inline fun TextView.getTextOrToast(message: String): String? {
    return text.toString().let {
        if (it.isBlank()) {
            ToastUtils.showShort(message)
            null
        } else {
            it
        }
    }
}

/**
 * Falls back on null or "", so the result is never actually null; the literal "null" passes
 * through unchanged.
 */
inline fun orDefault(value: String?, defaultValue: String): String? =
    if (TextUtils.isEmpty(value)) defaultValue else value

/**
 * Treats the four-character text "null" like an empty string; whitespace such as " " counts as
 * non-empty.
 */
inline fun String.isEmptyOrNullLiteral(): Boolean = length == 0 || this == "null"

inline fun isEmptyOrNull(value: String?): Boolean = TextUtils.isEmpty(value) || value == "null"

inline fun ImageView.loadImageWithPlaceholder(
    image: String?,
    placeholder: Int
) {
    ImageLoader2.loadImageWithPlaceholder(context, image, this, placeholder)
}

inline fun ImageView.loadImage(url: String) {
    ImageLoader2.loadImage(context, url, this)
}

/**
 * RESOURCE disk caching stores only the decoded, transformed image, not the original download.
 */
inline fun ImageView.loadGlideImage(resource: Any?) {
    Glide.with(context).load(resource).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(this)
}

inline fun <T> subscribeApiCall(
    compositeDisposable: CompositeDisposable,
    observable: ApiCall<T>,
    noinline next: (T) -> Unit,
    noinline error: (Throwable) -> Unit,
    noinline completed: () -> Unit = {},
) {
    // Adding the Disposable in onSubscribe registers the call with the container before any value
    // arrives; completed defaults to a no-op.
    observable.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : HttpObserver<T> {
            override fun onSubscribe(d: Disposable) {
                compositeDisposable.add(d)
            }

            override fun onNext(value: T) {
                next.invoke(value)
            }

            override fun onError(e: Throwable) {
                error.invoke(e)
            }

            override fun onComplete() {
                completed.invoke()
            }
        })
}

inline fun subscribeApiCallString(
    observable: ApiCall<ApiResponse?>,
    noinline onSuccessValue: (String?) -> Unit,
    noinline onFailure: (String?) -> Unit,
    compositeDisposable: CompositeDisposable
) {
    observable.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : JsonObserver<ApiResponse?>(compositeDisposable) {
            override fun onSuccess(data: String?) {
                // Exceptions thrown by the caller's success handler are caught and passed to
                // onFailure instead of reaching the stream.
                try {
                    onSuccessValue.invoke(data)
                } catch (e: Exception) {
                    onFailure.invoke(if (e is SocketException || e is SocketException) "网络连接超时,请检查网络" else e.toString())
                }
            }

            override fun onFailed(e: Throwable?, errorMsg: String?) {
                // A SocketException maps to a fixed network-timeout message; any other error is
                // passed on as its toString text.
                onFailure.invoke(if (e is SocketException || e is SocketException) "网络连接超时,请检查网络" else e.toString())
            }
        })
}

inline fun BaseFragment.showToast(resId: Int) = ToastUtils.showShort(resId)

inline fun BaseFragment.showToast(message: String?) {
    // Null or empty messages are dropped silently, with no toast.
    if (!message.isNullOrEmpty()) ToastUtils.showShort(message)
}

inline fun Activity.showToast(resId: Int) = ToastUtils.showShort(resId)

inline fun Activity.showToast(message: CharSequence) = ToastUtils.showShort(message)

inline fun Context.showToast(message: CharSequence) = ToastUtils.showShort(message)

inline fun BaseFragment.showToast2(resId: Int) = ToastUtils.showLong(resId)

inline fun BaseFragment.showToast2(message: String?) {
    // Same as showToast but with the long toast duration; null or empty messages show nothing.
    if (!message.isNullOrEmpty()) ToastUtils.showLong(message)

}
