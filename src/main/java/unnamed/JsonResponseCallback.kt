/*
 * OkHttp callback that passes a JSON HTTP result to a DSBridge completion handler, completing it
 * with the raw body string only when the business code is 200000.
 */
package unnamed

import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import okhttp3.Call
import okhttp3.Response
import wendu.dsbridge.CompletionHandler as Callback
import org.json.JSONObject
import java.io.IOException

internal class JsonResponseCallback(private val callback: Callback<Any>) : okhttp3.Callback {

    override fun onFailure(call: Call, e: IOException) {
        // network failures end the call without a value
        callback.complete()
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        if (response.isSuccessful) {
            val cz = response.body()
            if (cz != null) {
                val stringResult = cz.string()
                val bodykLog = JSONObject(stringResult)
                // The code comes from "code", or from "returnCode" if that is absent; -1 means
                // both are missing.
                var responseCode = bodykLog.optInt("code", -1)
                if (responseCode == -1) {
                    responseCode = bodykLog.optInt("returnCode", -1)
                }
                if (responseCode == -1) {
                    // With no code, an unsuccessful response or a null body, the handler is never
                    // completed.
                    return
                } else {
                    if (responseCode == 200000) {
                        callback.complete(stringResult)
                    } else {
                        val message = bodykLog.optString("message", "UnKnown Error")
                        // Any other code shows the server message, or "UnKnown Error", as a toast
                        // posted to the UI thread, and leaves the handler uncompleted.
                        ThreadUtils.runOnUiThread { ToastUtils.showShort(message) }
                    }
                }
            }
        }
    }
}
