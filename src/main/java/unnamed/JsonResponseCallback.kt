package unnamed

import com.blankj.utilcode.util.ToastUtils
import org.json.JSONObject
import java.io.IOException

internal class JsonResponseCallback(private val callback: Callback<Any>) : n00 {

    override fun d(call: e00, e: IOException) {
        // network failures are ignored
    }

    /**
     * A body that is not a JSON object makes JSONObject throw JSONException out of this method.
     */
    @Throws(IOException::class)
    override fun f(call: e00, response: az4) {
        if (response.A()) {
            val cz = response.a()
            if (cz != null) {
                val stringResult = cz.A()
                val bodykLog = JSONObject(stringResult)
                // "code" wins. "returnCode" is read only when "code" is absent or not a number.
                var responseCode = bodykLog.optInt("code", -1)
                if (responseCode == -1) {
                    responseCode = bodykLog.optInt("returnCode", -1)
                }
                // With neither code present, nothing happens: no result and no toast.
                if (responseCode == -1) {
                    return
                } else {
                    // Only 200000 counts as success and passes on the raw body string.
                    if (responseCode == 200000) {
                        callback.onResult(stringResult)
                    } else {
                        val message = bodykLog.optString("message", "UnKnown Error")
                        hb.c().f { ToastUtils.W(message) }
                    }
                }
            }
        }
    }
}
