/*
 * Each public method builds one request and hands it to send. send runs it on the IO scheduler,
 * observes on the main thread, and subscribes a JsonObserver built with the shared
 * CompositeDisposable. The reply's returnCode is checked first; only then is its dataInfo parsed
 * into the bean for the matching callback method.
 */
package unnamed

import android.util.ArrayMap
import com.bravovel.freshstore.bean.UserListBean
import com.bravovel.freshstore.bean.UserSummary
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import org.json.JSONObject

/**
 * The members page's requests (UserApi): the summary, and pages of PAGE_SIZE members whose phone
 * holds the keyword ("" all), the reply handed on with the page's tag. A refusal or a failed call
 * reaches onError with its message.
 */
class UserListPresenter(private val callback: UserApi.UserCallback, private val disposables: CompositeDisposable) {

    private val api: UserApi
        get() = ApiClient.getInstance().create(UserApi::class.java)

    /** The members' summary (the list's first page comes with the page's refresh). */
    fun loadInitialData() {
        send(api.getUserSummary()) { callback.onSummaryLoaded(JsonUtils.fromJson(it, UserSummary::class.java)) }
    }

    fun getUserList(page: Int, keyword: String, tag: String?) {
        val params = ArrayMap<String, String>()
        // All parameters travel as strings, e.g. page 2 with keyword "" gives pageNumber=2,
        // pageSize=10, keyword="".
        params["pageNumber"] = page.toString()
        params["pageSize"] = PAGE_SIZE.toString()
        params["keyword"] = keyword
        send(api.getUserList(params)) { callback.onUserListLoaded(JsonUtils.fromJson(it, UserListBean::class.java), tag) }
    }

    /** Hands the reply's dataInfo, as text, to onData; a reply of another code goes to onError. */
    private fun send(call: Observable<ResponseBody>, onData: (String) -> Unit) {
        call.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : JsonObserver<ResponseBody>(disposables) {
                override fun onSuccess(json: String?) {
                    // A null body is read as {}. It has no returnCode, so it reaches onError with
                    // an empty message.
                    val reply = JSONObject(json ?: "{}")
                    // A successful reply without dataInfo still calls onData, with "{}", so the
                    // parser gets an empty object instead of null.
                    if (reply.optInt("returnCode") == 200000) onData(reply.optJSONObject("dataInfo")?.toString() ?: "{}")
                    else callback.onError(reply.optString("message"))
                }

                override fun onError(e: Throwable?, message: String?) {
                    callback.onError(message)
                }
            })
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
