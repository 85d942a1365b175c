/*
 * Binds four coupon texts per row. The list starts empty, so rows come from later setList or
 * addData calls.
 */
package unnamed

import com.bravovel.freshstore.R
import com.bravovel.freshstore.data.PageData
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** The coupons given back to the user (CouponDialog2): name, value, threshold and validity. */
class ReturnCouponAdapter : BaseAdapter2<PageData?, BaseViewHolder>(R.layout.item_return_coupon, mutableListOf()) {

    override fun convert(helper: BaseViewHolder, item: PageData?) {
        // A null item leaves all four texts empty. Each setText returns the holder, which allows
        // the chain.
        helper.setText(R.id.tv_couponName, item?.couponName)
            .setText(R.id.tv_couponAmount, item?.amount)
            .setText(R.id.tv_couponThreshold, item?.threshold)
            .setText(R.id.tv_couponValidity, item?.validity)
    }
}
