/*
 * A bottom coupon dialog. Its adapter exists from construction, so setCoupons and
 * setOnCouponClickListener can be called before show, and onCreate wires the list on first
 * display. A tap on a row's button hands that row's coupon to the listener. After the caller
 * changes a coupon's collected state, updateCoupon redraws that row.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.lib.base.entities.Coupon
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Bottom dialog listing a product's coupons; tapping a coupon's button hands the coupon to the
 * listener, and updateCoupon refreshes its row (e.g. once collected).
 */
class CouponListDialog(context: Context) : Dialog(context) {

    fun interface OnCouponClickListener {
        fun onCouponClick(coupon: Coupon)
    }

    /**
     * Created with the dialog, so coupons given before onCreate are kept.
     */
    private val adapter = CouponRowAdapter()
    private var listener: OnCouponClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_coupon_list)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
        val list = findViewById<RecyclerView>(R.id.couponList)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        // Only getTv is registered, so taps elsewhere on a row report nothing.
        adapter.addChildClickViewIds(R.id.getTv)
        adapter.setOnItemChildClickListener { _, _, position ->
            listener?.onCouponClick(adapter.getItem(position))
        }
        // Close only dismisses.
        findViewById<android.view.View>(R.id.closeTv).setOnClickListener { dismiss() }
    }

    fun setCoupons(coupons: List<Coupon>?): CouponListDialog {
        adapter.setList(coupons)
        return this
    }

    fun setOnCouponClickListener(listener: OnCouponClickListener): CouponListDialog {
        this.listener = listener
        return this
    }

    fun updateCoupon(coupon: Coupon) {
        // Finds the coupon with indexOf, by Coupon's equals. The row is then rebound and its
        // isCollected read again, so the caller updates that field before calling.
        val index = adapter.data.indexOf(coupon)
        if (index >= 0) adapter.notifyItemChanged(index)
    }

    private class CouponRowAdapter : BaseAdapter2<Coupon, BaseViewHolder>(R.layout.holder_item_coupon_row) {
        override fun convert(helper: BaseViewHolder, item: Coupon?) {
            helper.setText(R.id.couponNameTv, item?.couponName)
            helper.setText(R.id.promotionDescTv, item?.promotionDesc)
            // A collected coupon shows the collected text and a disabled button, so it can't be
            // tapped again.
            helper.setText(R.id.getTv, if (item?.isCollected == true) R.string.coupon_collected else R.string.coupon_get)
            helper.setEnabled(R.id.getTv, item?.isCollected != true)
        }
    }
}
