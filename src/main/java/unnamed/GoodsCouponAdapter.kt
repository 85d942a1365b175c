/*
 * Shows a product's coupons with one of two row layouts, picked once in the constructor. The host
 * hears the get button's taps through the adapter's child-click listener and decides what to do
 * with them. Collected state drives both the button text and whether it can be tapped.
 */
package unnamed

import com.bravovel.freshstore.R
import com.bravovel.freshstore.lib.base.entities.Coupon
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * A product's coupons: name, terms and a "get" button (disabled once collected). compact gives the
 * small card of the details page's horizontal list, else the full-width row.
 */
class GoodsCouponAdapter(compact: Boolean) : BaseAdapter2<Coupon, BaseViewHolder>(
    if (compact) R.layout.holder_item_goods_coupon else R.layout.holder_item_coupon_row
) {
    init {
        // Registers getTv so that taps on it reach the child-click listener instead of the row's
        // item click.
        addChildClickViewIds(R.id.getTv)
    }

    override fun convert(helper: BaseViewHolder, item: Coupon?) {
        helper.setText(R.id.couponNameTv, item?.couponName)
        helper.setText(R.id.promotionDescTv, item?.promotionDesc)
        // A null item or a null isCollected counts as not collected, so the button reads get and
        // stays enabled.
        helper.setText(R.id.getTv, if (item?.isCollected == true) R.string.coupon_collected else R.string.coupon_get)
        helper.setEnabled(R.id.getTv, item?.isCollected != true)
    }
}
