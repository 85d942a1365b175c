package unnamed

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

/** subscribeSafely in the receiver form the login pages call: the subscription joins this group. */
fun <T> CompositeDisposable.subscribeSafely(observable: Observable<T>, success: (T) -> Unit, error: (Throwable) -> Unit) =
    subscribeSafely(this, observable, success, error)
