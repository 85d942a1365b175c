/*
 * Chains one ad-detail request with a deadline, JSON parsing and error swallowing, runs it on the
 * IO scheduler and delivers on the main thread. A body without a dataInfo object gives an empty
 * stream. A timeout, a network failure or a parse error also completes the stream empty instead of
 * raising an error, so subscribers only ever see onNext or onComplete.
 */
package unnamed

import com.bravovel.freshstore.lib.base.entities.LayoutDetailBean
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/** Timed requests of the start. */
object Timers {
    /**
     * The splash ad's detail, if the server has one and answers within timeoutMillis; otherwise
     * the stream completes empty.
     */
    fun fetchAdDetail(timeoutMillis: Long): Observable<LayoutDetailBean> =
        ApiClient.getInstance().create(HomeApi::class.java).queryAdDetail()
            .timeout(timeoutMillis, TimeUnit.MILLISECONDS)
            .flatMap { body ->
                val dataInfo = JSONObject(body.string()).optJSONObject("dataInfo")
                if (dataInfo == null) Observable.empty()
                else Observable.just(JsonUtils.fromJson(dataInfo.toString(), LayoutDetailBean::class.java))
            }
            .onErrorResumeNext(Observable.empty())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}
