/*
 * Runs checkout for one order. It fetches the order's pay channels, shows a picker dialog, submits
 * the chosen channel, and then leaves the screen. requestPayMethods leads to PayMethodDialog,
 * whose confirm calls submitPayment. On success, cash on delivery goes to a result route and other
 * channels open a web payment page. One loading dialog is shared by both requests: it is shown
 * when a request starts and dismissed on both the success and error paths. Each subscription is
 * tied to the fragment's compositeDisposable.
 */
package unnamed

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import com.bravovel.freshstore.R
import com.bravovel.freshstore.base.FragmentWrapperActivity
import com.bravovel.freshstore.bean.OrderPaidOrder
import com.bravovel.freshstore.bean.OrderPaidOrderDetail
import com.bravovel.freshstore.bean.PayMethodInfoBean
import com.bravovel.freshstore.bean.PayOrderBean
import com.bravovel.freshstore.bean.SubChannels
import com.bravovel.freshstore.lib.base.MainModule
import com.bravovel.freshstore.ui.other.PayH5Activity
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject
import me.yokeyword.fragmentation.ISupportFragment as Route2

class PaymentHelper(
    val fragment: BaseFragment,
    val orderNo: String?,
    val paymentAmount: String?
) {
    /**
     * Created lazily by showLoading and then reused, so both requests show and dismiss the same
     * dialog.
     */
    private var loadingDialog: Dialog? = null

    /**
     * If a FragmentWrapperActivity hosts the fragment, the whole activity is finished; otherwise
     * only the fragment is popped.
     */
    fun close() {
        if (fragment.activity is FragmentWrapperActivity) {
            fragment.activity?.apply {
                finish()
            }
        } else {
            fragment.pop()
        }
    }

    fun requestPayMethods(keepPaySource: Int, callback: (() -> Unit)? = null) {
        showLoading()
        val request = ApiClient.getInstance()
            .create(OrderService::class.java)
            .getPayInfoV2(orderNo, "2")
        request.subscribeStringResult(
            { s ->
                loadingDialog?.dismiss()
                // A null body is dropped silently: no toast and no dialog.
                s?.apply {
                    try {
                        val d = JsonUtils.fromJson(this, PayMethodInfoBean::class.java)
                        d.run {
                            if (isSuccess) {
                                dataInfo.run {
                                    // Builds the channel picker from the response. Confirming a
                                    // channel passes it to submitPayment with the same
                                    // keepPaySource.
                                    val df = PayMethodDialog.newInstance(payChannels, this@PaymentHelper.orderNo, orderExpireMillis)
                                        .setOnConfirmClick {
                                            submitPayment(it, keepPaySource)
                                        }
                                    df.showDialog(fragment.childFragmentManager)
                                }
                            } else {
                                // A server-side failure shows only its message, and nothing at all
                                // when that message is blank.
                                fragment.showToastIfNotBlank(this.message)
                            }
                        }
                    } catch (e: Exception) {
                        // Parse errors are only logged; the loader has already been dismissed.
                        e.printStackTrace()
                    }
                }
            },
            {fragment.showToastResource(R.string.sailors_shop_common_net_connect_fail)
                loadingDialog?.dismiss()}, fragment.compositeDisposable
        )
    }

    /**
     * Records the click for analytics, then posts the paid-order request for the chosen channel.
     */
    fun submitPayment(subChannels: SubChannels, keepPaySource: Int) {
        showLoading()
        // Wrapped in run so that this event's JSONObject stays local and does not clash with the
        // name declared below.
        run {
            val propeties = JSONObject()
            propeties.put("order_id", orderNo)
            propeties.put("keep_pay_source", keepPaySource)
            SensorsDataAPI.sharedInstance().track("PayNowClick", propeties)
        }
        // Channel number 0 is cash on delivery
        val isCod = subChannels.no == 0
        val propeties = JSONObject()
        propeties.put("type", if (isCod) "cod" else "payerMax")
        propeties.put("userName", LoginChecker.getUserName())
        propeties.put("userId", AppConfig.userId)
        propeties.put("externalId", orderNo)
        propeties.put("amount", paymentAmount)
        // Channel no 0 gives type "cod" with no detail. Any other no, for example 5, gives
        // "payerMax" with a detail built from paymentMethod and targetOrg, each null replaced by
        // an empty string.
        val order = OrderPaidOrder(if (isCod) "cod" else "payerMax",
            LoginChecker.getUserName(),
            AppConfig.userId,
            orderNo,
            paymentAmount).apply {
                if (!isCod) {
                    detail = OrderPaidOrderDetail(subChannels.paymentMethod ?: "", subChannels.targetOrg ?: "")
                }
            }
        val request = ApiClient.getInstance()
            .create(OrderService::class.java)
            .submitPaidOrder(order)
        request.subscribeStringResult(
            { s ->
                loadingDialog?.dismiss()
                s?.apply {
                    try {
                        val d = JsonUtils.fromJson(this, PayOrderBean::class.java)
                        d.run {
                            if (isSuccess) {
                                // Cash on delivery needs no further step: it opens the pay-result
                                // route with the order number and amount. The route is started
                                // only if it resolves to an ISupportFragment; otherwise nothing
                                // happens.
                                if (isCod) {
                                    val route = MainModuleRouter.getInstance()
                                        .build("/main/order/payResult")
                                        .withString("orderNo", this@PaymentHelper.orderNo)
                                        .withString("paymentAmount", this@PaymentHelper.paymentAmount)
                                        .navigation()
                                    (route as? Route2)?.let { fragment.start(it) }
                                } else {
                                    dataInfo.run {
                                            // Other channels need a redirect URL. A null or empty
                                            // URL shows the response's message instead.
                                            if (extend?.redirectUrl?.isNotEmpty() == true) {
                                                val intent = Intent(
                                                    fragment.context,
                                                    PayH5Activity::class.java
                                                )
                                                intent.putExtra("url", extend?.redirectUrl)
                                                intent.putExtra("orderNo", this@PaymentHelper.orderNo)
                                                // The payment page's result takes its arguments from "data": the order goes with them.
                                                intent.putExtra("data", Bundle().apply { putString("orderNo", this@PaymentHelper.orderNo) })
                                                // After the web page is launched, the payment screen
                                                // is closed the same way close() does it. A null
                                                // activity falls to the pop branch.
                                                fragment.startActivity(intent)
                                                fragment.activity.apply {
                                                    if (this is FragmentWrapperActivity) {
                                                        finish()
                                                    } else {
                                                        fragment.pop()
                                                    }
                                                }
                                            } else {
                                                // Uses the outer response's message, since this
                                                // block's receiver is dataInfo.
                                                fragment.showToastIfNotBlank(d.message)
                                            }
                                        }
                                }
                            } else {
                                fragment.showToastIfNotBlank(this.message)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            },
            {
                loadingDialog?.dismiss()
                fragment.showToastResource(R.string.sailors_shop_common_net_connect_fail)
            }, fragment.compositeDisposable
        )
    }

    /**
     * Dismisses any dialog already showing before showing it again, so repeated calls leave one
     * dialog up. If MainModule is not found, the dialog stays null and nothing shows. Exceptions
     * are only logged.
     */
    fun showLoading() {
        try {
            loadingDialog?.dismiss()
            if (loadingDialog == null) {
                loadingDialog = MainModuleRouter.getInstance().getModule(MainModule::class.java)
                    ?.createLoadingDialog(fragment.context)
            }
            loadingDialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
