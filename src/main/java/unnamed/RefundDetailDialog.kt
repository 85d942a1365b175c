/*
 * Fills a borderless dialog with the two formatted amounts and shows the progress link only when
 * refundId was set.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.bravovel.freshstore.R

/**
 * How a refund is made up: the amount refunded and the payment handling fee kept back; with the
 * after-sale's id (refundId), a link to its progress (route /order/refund).
 */
class RefundDetailDialog(
    activity: Activity,
    private val refundAmount: String?,
    private val chargeFee: String?
) : Dialog(activity, R.style.dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_refund_detail)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Both amounts go through PriceFormatter, so each is shown with the Rp prefix.
        findViewById<TextView>(R.id.refundAmountTv).text = PriceFormatter.format(refundAmount)
        findViewById<TextView>(R.id.chargeFeeTv).text = PriceFormatter.format(chargeFee)
        findViewById<View>(R.id.confirmTv).setOnClickListener { dismiss() }
        // refundId is read here, in onCreate, so it must be set before the dialog is first shown.
        // If it is set later, the link's visibility does not follow.
        findViewById<View>(R.id.progressTv).toggleVisible(!refundId.isNullOrEmpty())
        findViewById<View>(R.id.progressTv).setOnClickListener {
            // The dialog closes before routing, and refundId is read again at the time of the tap.
            dismiss()
            MainModuleRouter.getInstance().build("/order/refund").withString("refundId", refundId).navigation(context)
        }
    }

    /** The after-sale whose progress the link opens; none: no link. */
    var refundId: String? = null
}
