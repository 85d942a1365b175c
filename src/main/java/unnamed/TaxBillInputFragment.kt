/*
 * Collects invoice details for a list of orders and submits them through a RequestHelper. It then
 * posts a TaxBillEvent saying whether the server accepted them. newInstance stores the order ids
 * and two forms of the price in arguments. onViewCreated shows the formatted Float price and keeps
 * the Long price as text for the request. Clicks on the commit button are throttled and validated
 * field by field, and the RequestCallback overrides turn the reply into an event. Views come from
 * a lookup cache that onDestroyView clears.
 */
package unnamed

import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.google.android.material.button.MaterialButton
import com.bravovel.freshstore.R
import com.bravovel.freshstore.cview.InputView
import com.jakewharton.rxbinding2.view.RxView.clicks
import unnamed.ToastHelper as ToastUtils2
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import java.util.concurrent.TimeUnit
import org.json.JSONObject

@Deprecated("填写发票信息")
class TaxBillInputFragment : BaseFragment(), RequestCallback {

    /**
     * Holds the Long price as text; it is set in onViewCreated and sent as invoiceAmount.
     */
    var priceText: String? = null

    var presenter: RequestHelper? = null

    // Views looked up by id, kept until the view is destroyed
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    companion object {

        // The price is passed twice: the Float is only displayed, while the Long becomes the
        // amount sent.
        fun newInstance(orderList: ArrayList<String>?, priceCount: Float, priceCountL: Long): TaxBillInputFragment {
            val result = Bundle()
            result.putStringArrayList("orderList", orderList)
            result.putFloat("priceCount", priceCount)
            result.putLong("priceCountL", priceCountL)
            val fragment = TaxBillInputFragment()
            fragment.arguments = result
            return fragment
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_tax_bill_input
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        presenter = RequestHelper(this, compositeDisposable)
        val orderList = arguments?.getStringArrayList("orderList")
        // A missing key makes getLong return 0, which gives "0". With no arguments at all, the
        // null-safe call turns the result into the text "null".
        priceText = arguments?.getLong("priceCountL").toString()
        (findCachedViewById(R.id.iv_bill_price) as InputView?)?.setTextValue(PriceFormatter.format((
            arguments?.getFloat("priceCount").toString()
        )))
        (findCachedViewById(R.id.rb1) as RadioButton?)?.isChecked = true
        (findCachedViewById(R.id.rg) as RadioGroup?)?.setOnCheckedChangeListener {
                group: RadioGroup?, checkedId: Int -> onInvoiceTypeChanged(group, checkedId) }
        // throttleFirst passes the first click and drops any others within one second, so a double
        // tap sends one request. Stream errors are ignored.
        clicks(findCachedViewById(R.id.mb_commit) as MaterialButton).throttleFirst(1, TimeUnit.SECONDS).subscribe(
            { v: Any? -> onCommitClicked(orderList, v) },
            { }
        ).let {
            compositeDisposable.add(it) }
    }

    private fun onCommitClicked(list: ArrayList<String>?, value: Any?) {
        // Each validateInput that returns null ends the submit through ?: return, so only the
        // first empty field's toast is shown.
        val taxBillTitle: String = validateInput((findCachedViewById(R.id.iv_bill_title) as InputView).getTextValue(), "发票抬头不能为空") ?: return
        // The taxpayer number is required only when rb1 is checked; otherwise an empty string is
        // sent.
        val taxBillId = if ((findCachedViewById(R.id.rb1) as RadioButton?)?.isChecked == true) {
            validateInput((findCachedViewById(R.id.iv_bill_No) as InputView).getTextValue(), "纳税人识别号不能为空") ?: return
        } else {
            ""
        }
        val taxBillEmail: String = validateInput((findCachedViewById(R.id.iv_bill_email) as InputView).getTextValue(), "电子邮件不能为空") ?: return
        if (!isEmail(taxBillEmail)) {
            ToastUtils2.show(context, "不是正确的电子邮件")
            return
        }
        val taxBillPhone: String = validateInput((findCachedViewById(R.id.iv_bill_phone) as InputView).getTextValue(), "电话号码不能为空") ?: return
        // Only the length is checked, so any 11 characters pass and a 10-character entry is
        // rejected.
        if (taxBillPhone.length != 11) {
            ToastUtils2.show(context, "不是正确的手机号码")
            return
        }
        val priceCount = priceText

        val params = ArrayMap<String, Any?>()
        // rb1 maps to "2" and anything else to "1", the same check that decided whether the
        // taxpayer number was required.
        params["invoiceType"] = if ((findCachedViewById(R.id.rb1) as RadioButton?)?.isChecked == true) {
            "2"
        } else {
            "1"
        }
        params["invoiceTitle"] = taxBillTitle
        params["invoiceTaxNo"] = taxBillId
        params["invoiceAmount"] = priceCount
        params["userPhone"] = taxBillPhone
        params["userEmail"] = taxBillEmail
        params["orderList"] = list
        presenter?.request(params, "")
    }

    /**
     * Returns the value unchanged when it is non-empty. For null or empty input it shows tips as a
     * toast and returns null, which callers use to stop.
     */
    fun validateInput(value: String?, tips: String): String? {
        var result: String? = value
        if (TextUtils.isEmpty(result)) {
            ToastUtils2.show(context, tips)
            result = null
        }
        return result
    }

    @SensorsDataInstrumented
    private fun onInvoiceTypeChanged(group: RadioGroup?, checkedId: Int) {
        // The taxpayer field is shown only for rb1. Any other id, not just rb2, checks rb2 and
        // sets the field to GONE.
        if (checkedId == R.id.rb1) {
            (findCachedViewById(R.id.rb1) as RadioButton?)?.isChecked = true
            val view = findCachedViewById(R.id.iv_bill_No) as InputView?
            view?.visibility = View.VISIBLE
        } else {
            (findCachedViewById(R.id.rb2) as RadioButton?)?.isChecked = true
            val view = findCachedViewById(R.id.iv_bill_No) as InputView?
            view?.visibility = View.GONE
        }
        // Reports the selection to analytics after the views are updated.
        SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId)
    }

    override fun onInvoiceFailed(tag: String?, message: String?) {
        // Every failure posts a false event; the tag and message are ignored.
        post(TaxBillEvent.create(false))
    }

    override fun onInvoiceResponse(response: String?, tag: String?) {
        // Success needs returnCode to be exactly "200000". Any other code, or a missing one, for
        // which optString gives an empty string, posts false. Text that is not a JSON object makes
        // the constructor throw a JSONException.
        val json = JSONObject(response)
        if ("200000" == json.optString("returnCode")) {
            post(TaxBillEvent.create(true))
        } else {
            post(TaxBillEvent.create(false))
        }
    }

    fun clearFindViewByIdCache() {
        viewCache.clear()
    }

    fun findCachedViewById(id: Int): View? {
        // On a miss it falls back to findViewById on the current view. A null view or an unknown
        // id returns null without caching, so a later call tries again.
        var cached = viewCache[id]
        if (cached == null) {
            cached = view?.findViewById<View>(id) ?: return null
            viewCache[id] = cached
        }
        return cached
    }

    /**
     * Clearing here drops views from the destroyed hierarchy, so a recreated view fills the cache
     * again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearFindViewByIdCache()
    }
}
