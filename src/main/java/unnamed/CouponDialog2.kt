/*
 * Shows a dialog that lists coupons in a vertical RecyclerView through ReturnCouponAdapter, with a
 * use button and a close button. The caller passes the coupons to the constructor and sets the
 * confirm action with setOnConfirm before the dialog is shown. The use button dismisses the dialog
 * and then runs that action. The close button only dismisses it. Both clicks are reported to the
 * analytics click tracker.
 */
package unnamed

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.data.PageData
import com.bravovel.freshstore.widget.round.RoundTextView
import unnamed.LayoutManagers.createVerticalListLayoutManager
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class CouponDialog2(context: Context, data: List<PageData?>) : BaseDialog(context) {

    /**
     * Defaults to a no-op, so pressing the use button before setOnConfirm is called only dismisses
     * the dialog.
     */
    private var onConfirm: () -> Unit = {}

    private var coupons: List<PageData?> = mutableListOf()

    init {
        // toMutableList builds a new list, so later changes to the caller's list do not reach the
        // adapter; null entries are kept as they are.
        coupons = data.toMutableList()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_return_coupon;
    }


    override fun initView() {

        // Each lookup uses ?., so if rvCoupon is missing, no layout manager or adapter is set and
        // nothing throws.
        findViewById<RecyclerView?>(R.id.rvCoupon)?.let {
            it.layoutManager = createVerticalListLayoutManager(context)
        };


        val couponAdapter = ReturnCouponAdapter()
        findViewById<RecyclerView?>(R.id.rvCoupon)?.adapter = couponAdapter
        couponAdapter.setList(coupons)

        findViewById<RoundTextView?>(R.id.tvUseCoupon)?.setOnClickListener { onUseClick(it) }
        findViewById<ImageView?>(R.id.ivClose)?.setOnClickListener { onCloseClick(it) }

    }


    @SensorsDataInstrumented
    private fun onUseClick(view: View) {
        // The dialog is dismissed before the callback runs, so the callback can open other UI
        // without this dialog on top.
        dismiss()
        onConfirm.invoke()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }


    @SensorsDataInstrumented
    private fun onCloseClick(view: View) {
        dismiss()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }


    /**
     * Returns this so the call can be chained straight after the constructor.
     */
    fun setOnConfirm(method: () -> Unit): CouponDialog2 {
        this.onConfirm = method
        return this
    }

}
