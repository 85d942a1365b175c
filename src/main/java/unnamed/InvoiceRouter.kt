/*
 * Fragment that shows the details of one invoice and is marked deprecated. newInstance packs the
 * fields into the arguments Bundle. initView reads them back, puts them into rows and greys their
 * text. Tapping the next row opens TaxBillListFragment for the same invoiceId. The RequestCallback
 * methods do nothing, and presenter is not used in this code.
 */
package unnamed

import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.bravovel.freshstore.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import kotlinx.android.synthetic.main.taxbilldetailsfragment.*

@Deprecated("开票详情 弃用")
class InvoiceRouter : BaseFragment(), RequestCallback {
    companion object {
        /**
         * Each value is stored under a key equal to its parameter name, and initView reads it back
         * with the same key. A null argument is stored as null and later read back as null.
         */
        fun newInstance(invoiceId: String?, email: String?, title: String?, No: String?, price: String?, applyTime: String?, invoiceType: String?, orderCount: String?): InvoiceRouter {
            val args = Bundle()
            args.putString("invoiceId", invoiceId)
            args.putString("email", email)
            args.putString("title", title)
            args.putString("No", No)
            args.putString("price", price)
            args.putString("applyTime", applyTime)
            args.putString("invoiceType", invoiceType)
            args.putString("orderCount", orderCount)
            val fragment = InvoiceRouter()
            fragment.arguments = args
            return fragment
        }
    }


    var presenter: RequestHelper? = null

    override fun getLayoutId(): Int {
        return R.layout.taxbilldetailsfragment
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // invoiceId is read once and captured by the click listener below, so the list opens for
        // the id given at creation.
        val invoiceId = arguments?.getString("invoiceId")
        val invoiceType = arguments?.getString("invoiceType")
        iv_bill_email.setTextValue(arguments?.getString("email"))
        iv_bill_email.setTextColor(Color.parseColor("#999999"))
        iv_bill_title?.setTextValue(arguments?.getString("title"))
        iv_bill_title?.setTextColor(Color.parseColor("#999999"))
        // Only invoiceType "2" shows the invoice-number row. Any other value, including null, uses
        // GONE, so the row takes no space.
        iv_bill_No?.visibility = if ("2" == invoiceType) View.VISIBLE else View.GONE
        iv_bill_No?.setTextValue(arguments?.getString("No"))
        iv_bill_No?.setTextColor(Color.parseColor("#999999"))
        iv_bill_price.setTextValue(arguments?.getString("price"))
        iv_bill_price.setTextColor(Color.parseColor("#999999"))
        iv_bill_applyTime.setTextValue(
            DateFormatter.formatWithPattern(
                arguments?.getString("applyTime"), "dd-MM-yyyy HH:mm:ss"
            )
        )
        iv_bill_applyTime.setTextColor(Color.parseColor("#999999"))
        // String concatenation turns a missing orderCount into the literal text "null" inside the
        // label.
        aiv2_next?.setTextLeftValue("包含" + arguments?.getString("orderCount") + "个订单")
        aiv2_next
            ?.setOnClickListener {
                onOrderClick(invoiceId, it)
            }

    }

    @SensorsDataInstrumented
    private fun onOrderClick(invoiceId: String?, view: View) {
        // Opens the order list for this invoice first, then reports the click to the analytics
        // tracker.
        start(TaxBillListFragment.newInstance(invoiceId))
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }


    // Both callback bodies are empty, so invoice results delivered to this fragment are ignored.
    override fun onInvoiceResponse(invoiceResult: String?, content: String?) {

    }

    override fun onInvoiceFailed(invoiceResult: String?, content: String?) {

    }

}
