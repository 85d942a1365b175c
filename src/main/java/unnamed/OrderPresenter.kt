/*
 * Issues order-related network calls on the IO scheduler and delivers results on the main thread
 * to a ResultCallback2. Each call's subscription is tied to the shared CompositeDisposable, so
 * disposing it drops pending callbacks. The extra argument is passed through untouched to
 * onSuccess, letting the caller tell apart which request answered.
 */
package unnamed

import android.annotation.SuppressLint
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers as IoScheduler
import okhttp3.ResponseBody as ApiResponse

class OrderPresenter(var view: ResultCallback2, var compositeDisposable: CompositeDisposable) {

    /**
     * Shared scratch map reused by the load methods; each call clears it first and then hands a
     * copy to the service, so the next call's clear cannot alter a request already built.
     */
    val params = android.util.ArrayMap<String, String?>()

    fun loadOrderDetail(orderNo: String?, extra: String?) {
        params.clear()
        params["orderNo"] = orderNo
        // Sends only orderNo; success and failure are forwarded to view with the caller's extra.
        ApiClient.defaultClient().create(OrderQueryService::class.java).queryDetail(android.util.ArrayMap(params))
                .subscribeOn(IoScheduler.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : JsonObserver<ApiResponse>(compositeDisposable) {

                    override fun onError(error: Throwable?, message: String?) {
                        view.onFailure(message)
                    }

                    override fun onSuccess(response: String?) {
                        view.onSuccess(response, extra)
                    }

                })
    }

    /**
     * Optional filters are left out of the request rather than sent as defaults: orderStatus -1
     * and buyerId 0 mean no filter. For example, (-1, 0, 1, 10) sends just userId, pageNumber "1"
     * and pageSize "10".
     */
    fun loadOrderList(orderStatus: Int, buyerId: Long = 0, pageNumber: Int, pageSize: Int, extra: String?) {
        params.clear()
        // userId comes from AppConfig, not from the caller.
        params["userId"] = AppConfig.userId
        if (orderStatus != -1) {
            params["orderStatus"] = orderStatus.toString()
        }
        if (buyerId != 0L) {
            params["buyerId"] = buyerId.toString()
        }
        params["pageNumber"] = pageNumber.toString()
        params["pageSize"] = pageSize.toString()
        ApiClient.defaultClient().create(OrderQueryService::class.java).queryList(android.util.ArrayMap(params))
                .subscribeOn(IoScheduler.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : JsonObserver<ApiResponse>(compositeDisposable) {
                    override fun onError(error: Throwable?, message: String?) {
                        view.onFailure(message)
                    }

                    override fun onSuccess(response: String?) {
                        view.onSuccess(response, extra)
                    }

                })
    }

    @SuppressLint("CheckResult")
    fun submitOrder(orderId: String?, orderNo: String?, userId: String?, extra: String?) {
        // Uses its own local map instead of params, so it does not disturb the shared map.
        val mparam = android.util.ArrayMap<String, Any?>()
        mparam["orderId"] = orderId
        mparam["userId"] = userId
        mparam["orderNo"] = orderNo
        // Posts orderId, userId and orderNo to the service's cancelOrder endpoint; only success
        // reaches view.
        ApiClient.defaultClient().create(OrderService::class.java).cancelOrder(mparam)
                .subscribeOn(IoScheduler.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : JsonObserver<ApiResponse>(compositeDisposable) {
                    override fun onSuccess(response: String?) {
                        view.onSuccess(response, extra)
                    }

                    override fun onError(error: Throwable?, message: String?) {

                    }
                })
    }
}
