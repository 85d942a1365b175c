/*
 * Observer for a network call whose success and failure callbacks both do nothing, so the response
 * is discarded.
 */
package unnamed

import io.reactivex.disposables.CompositeDisposable
import okhttp3.ResponseBody as ApiResponse

class BirthdayUpdateCallback(activity: CompositeDisposable?) :
    JsonObserver<ApiResponse?>(activity) {
    override fun onSuccess(result: String?) {}
    override fun onFailed(e: Throwable?, errorMsg: String?) {}
}
