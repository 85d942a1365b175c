/*
 * Builds the launch report's parameters and sends the LaunchApi request on an io thread. Null
 * values are sent as empty strings, so every key is always present.
 */
package unnamed

import android.util.ArrayMap
import com.blankj.utilcode.util.LogUtils
import io.reactivex.schedulers.Schedulers

/** Sends the app's launch report, with the install referrer's attribution, to the shop server. */
object LaunchReporter {
    /** Posts the report in the background; a failed report is only logged. */
    fun reportLaunch(utmSource: String?, utmContent: String?, utmMedium: String?, installReferrer: String?, type: String, channel: String?) {
        val params = ArrayMap<String, String>()
        params["utmSource"] = utmSource ?: ""
        params["utmContent"] = utmContent ?: ""
        params["utmMedium"] = utmMedium ?: ""
        params["installReferrer"] = installReferrer ?: ""
        params["type"] = type
        params["channel"] = channel ?: ""
        // The returned Disposable is not kept, so the request runs to its end. The response body
        // is closed at once, and an error is only logged.
        ApiClient.getInstance().create(LaunchApi::class.java).reportLaunch(params)
            .subscribeOn(Schedulers.io())
            .subscribe({ it.close() }, { LogUtils.e(it) })
    }
}
