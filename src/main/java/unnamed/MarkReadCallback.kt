/*
 * Subscriber for the mark-read request; both handlers are empty, so neither outcome changes the
 * screen.
 */
package unnamed

import io.reactivex.disposables.CompositeDisposable

class MarkReadCallback(compositeDisposable: CompositeDisposable?) : BroadcastCallback<Any>(compositeDisposable) {

    override fun onError(errorMsg: String?) {

    }

    override fun onSuccess(model: Any?) {

    }
}
