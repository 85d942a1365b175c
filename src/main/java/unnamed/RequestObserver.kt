/*
 * Observer base for network requests that shows a loading dialog as soon as it is constructed. It
 * hides the dialog when the stream completes or fails. Subclasses get each value through onSuccess
 * and each error through onFailure with a message.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import com.bravovel.freshstore.lib.base.MainModule
import java.net.SocketException
import io.reactivex.Observer as HttpObserver

abstract class RequestObserver<T>(context: Context) : HttpObserver<T> {

    private val loadingDialog: Dialog

    var context: Context

    abstract fun onFailure(throwable: Throwable, errorMsg: String)

    abstract fun onSuccess(demo: T)

    /**
     * The dialog is shown here, during construction and before any subscription, and only
     * onComplete or onError dismisses it.
     */
    init {
        this.context = context
        loadingDialog =
                MainModuleRouter.getInstance().navigation(MainModule::class.java).createLoadingDialog(context)

        loadingDialog.show()
    }

    override fun onComplete() {
        loadingDialog.dismiss()
    }

    override fun onError(e: Throwable) {
        loadingDialog.dismiss()
        // Socket errors get a fixed network-check message; every other error passes its toString()
        // text.
        if (e is SocketException) {
            onFailure(e, "Mohon periksa jaringan")
            return
        }
        onFailure(e, e.toString())
    }

    override fun onNext(responseBody: T) {
        onSuccess(responseBody)
    }
}
