/*
 * Builds the page request, including the current shop, and reads the raw reply as JSON. Only a
 * success code with a dataInfo object reaches onCollectResult.
 */
package unnamed

import android.util.ArrayMap
import com.blankj.utilcode.util.ToastUtils
import io.reactivex.disposables.CompositeDisposable
import org.json.JSONObject

/** Loads the products of a cart promotion (the collect* values of its group) a page at a time. */
class CollectBillsPresenter(private val view: CollectView, private val compositeDisposable: CompositeDisposable) {

    fun load(collectPro: String?, collectSku: String?, collectId: String?, collectType: String?, pageSize: Int, pageNumber: Int, type: String) {
        val params = ArrayMap<String, Any?>()
        params["shopId"] = AppConfig.getShopId()
        params["collectPro"] = collectPro
        params["collectSku"] = collectSku
        params["collectId"] = collectId
        params["collectType"] = collectType
        params["pageSize"] = pageSize
        params["pageNumber"] = pageNumber
        ApiClient.getInstance().create(HomeApi::class.java).queryCollectPage(params).subscribeStringResult({ result ->
            val json = try { JSONObject(result ?: "") } catch (e: Exception) { null }
            if (json != null && json.optInt("returnCode") == 200000 && json.optJSONObject("dataInfo") != null) {
                // dataInfo goes back as JSON text, and type is echoed so the view can tell which
                // load this reply answers.
                view.onCollectResult(json.optJSONObject("dataInfo")!!.toString(), type)
            } else {
                // A failure shows the server's message when it has one. loadMoreComplete then
                // always ends the view's loading state.
                json?.optString("message")?.takeIf { it.isNotEmpty() }?.let { ToastUtils.showShort(it) }
                view.loadMoreComplete()
            }
        }, {
            // The second handler also ends the loading state, so the list never stays stuck in
            // loading.
            view.loadMoreComplete()
        }, compositeDisposable)
    }
}
