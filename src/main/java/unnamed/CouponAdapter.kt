/*
 * Binds one coupon state's rows and marks the chosen coupon by id. Changing the choice rebinds
 * every row.
 */
package unnamed

import com.bravovel.freshstore.R
import com.bravovel.freshstore.data.PageData
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * My coupons' rows of one state (1 unused, 2 used, 3 expired): name, value, threshold and validity;
 * "where to use" (tv_remark_tip) on every row, "use" (tv_use) on unused ones and the reason
 * (noticeIv) on expired ones.
 */
class CouponAdapter(data: MutableList<PageData>, private val state: Int) :
    BaseAdapter2<PageData, BaseViewHolder>(R.layout.item_coupon, data) {

    init {
        // Only these views fire the item-child-click listener.
        addChildClickViewIds(R.id.tv_remark_tip, R.id.tv_use, R.id.noticeIv)
    }

    override fun convert(helper: BaseViewHolder, item: PageData?) {
        // A null item shows null texts. "Use" is hidden outside state 1, and the reason icon
        // appears only in state 3 when a reason exists.
        helper.setText(R.id.tv_couponName, item?.couponName)
            .setText(R.id.tv_couponAmount, item?.amount)
            .setText(R.id.tv_couponThreshold, item?.threshold)
            .setText(R.id.tv_couponValidity, item?.validity)
            .setGone(R.id.tv_use, state != 1)
            .setGone(R.id.noticeIv, state != 3 || item?.unusableReasonDetail.isNullOrEmpty())
        // Selected only when the item's id is non-null and equal to selectedId, so a null
        // selectedId selects nothing.
        helper.itemView.isSelected = item?.id != null && item.id == selectedId
    }

    /** The coupon (by id) shown as chosen; "" or null for none. */
    private var selectedId: String? = null

    /**
     * Rebinds all rows because the old selection's position isn't tracked.
     */
    fun setSelectedId(id: String?) {
        selectedId = id
        notifyDataSetChanged()
    }
}
