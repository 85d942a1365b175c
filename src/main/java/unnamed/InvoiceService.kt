package unnamed

import android.util.ArrayMap
import io.reactivex.Observable as cu3
import okhttp3.ResponseBody as cz4
import retrofit2.http.Body as bt
import retrofit2.http.GET as a02
import retrofit2.http.POST as e94
import retrofit2.http.QueryMap as zm4

interface InvoiceService {
    /**
     * Only this call accepts null params; getInvoiceStatus takes none.
     */
    @a02("order/app/Invoice/history/orderDetail")
    fun getInvoiceDetail(@zm4 params: ArrayMap<String, String>?): cu3<cz4>

    @a02("order/app/Invoice/history")
    fun getInvoiceHistory(@zm4 params: ArrayMap<String, String>): cu3<cz4>

    @a02("order/app/Invoice/orderList")
    fun getInvoiceOrderList(@zm4 params: ArrayMap<String, String>): cu3<cz4>

    @a02("order/app/Invoice/status")
    fun getInvoiceStatus(): cu3<cz4>

    /**
     * This is the only call whose params hold Any values rather than strings.
     */
    @e94("order/app/Invoice/apply")
    fun applyInvoice(@bt params: ArrayMap<String, Any>): cu3<cz4>
}
