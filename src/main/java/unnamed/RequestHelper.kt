/*
 * Turns each invoice page action into a Retrofit call and funnels every call through send, which
 * hands the result back with the caller's type. The request overloads are told apart by their
 * first argument: an Int page for the history, an invoice id for the detail, a parameter map for
 * applying.
 */
package unnamed

import android.util.ArrayMap
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody

/**
 * The invoice pages' requests (InvoiceService). Each reply's text reaches the callback's
 * onInvoiceResponse(text, type), a failure onInvoiceFailed(message, type), type being the one the
 * page gave the request ("REFRESH", "LOADMORE", ...). Subscriptions join disposables.
 */
class RequestHelper(private val callback: RequestCallback, private val disposables: CompositeDisposable) {

    /**
     * This is a getter, so every request asks ApiClient for the service anew rather than keeping
     * one.
     */
    private val service: InvoiceService
        get() = ApiClient.getInstance().create(InvoiceService::class.java)

    /** One page (PAGE_SIZE invoices) of the invoices asked for. */
    fun request(page: Int, type: String) {
        val params = ArrayMap<String, String>()
        // For example, request(2, "LOADMORE") sends pageNumber=2 and pageSize=15.
        params["pageNumber"] = page.toString()
        params["pageSize"] = PAGE_SIZE.toString()
        send(service.getInvoiceHistory(params), type)
    }

    /** The orders that invoice invoiceId covers. */
    fun request(invoiceId: String?, type: String) {
        val params = ArrayMap<String, String>()
        // A null id is sent as an empty string.
        params["invoiceId"] = invoiceId ?: ""
        send(service.getInvoiceDetail(params), type)
    }

    /** Asks for an invoice of the orders in params (the invoice page's fields). */
    @Suppress("UNCHECKED_CAST")
    fun request(params: ArrayMap<String, Any?>, type: String) {
        // The cast only changes the compile-time type; the same map, nulls included, is passed on.
        send(service.applyInvoice(params as ArrayMap<String, Any>), type)
    }

    /** The paid orders that no invoice covers yet. */
    fun requestOrders(type: String) {
        val params = ArrayMap<String, String>()
        // Always the first page, so at most ORDER_PAGE_SIZE orders are listed.
        params["pageNumber"] = "1"
        params["pageSize"] = ORDER_PAGE_SIZE.toString()
        send(service.getInvoiceOrderList(params), type)
    }

    private fun send(call: Observable<ResponseBody>, type: String) {
        // The call runs on the io scheduler and the callbacks run on the main thread, so they may
        // touch views.
        call.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<ResponseBody>(disposables) {
                override fun onSuccess(data: String?) {
                    callback.onInvoiceResponse(data, type)
                }

                override fun onFailure(message: String?) {
                    callback.onInvoiceFailed(message, type)
                }
            })
    }

    companion object {
        /** Invoices a history page holds (TaxBillHistoryFragment's pageSize). */
        const val PAGE_SIZE = 15

        /** The most orders the invoice page lists. */
        const val ORDER_PAGE_SIZE = 50
    }
}
