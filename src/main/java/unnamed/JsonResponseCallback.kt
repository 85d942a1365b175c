package unnamed

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import wendu.dsbridge.CompletionHandler
import java.io.IOException

/**
 * Answers a page's request (made for it by the app) with the server's JSON body; a failed request
 * answers {"returnCode":"-1","message":...}.
 */
class JsonResponseCallback(private val handler: CompletionHandler<Any>) : Callback {
    override fun onResponse(call: Call, response: Response) {
        val body = response.body()?.string()
        handler.complete(body ?: "")
    }

    override fun onFailure(call: Call, e: IOException) {
        handler.complete(JSONObject().put("returnCode", "-1").put("message", e.message ?: "").toString())
    }
}
