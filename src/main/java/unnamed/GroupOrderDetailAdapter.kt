/*
 * Binds each group-order item to an item_group_order_detail row: product name, promotion price
 * formatted through a string resource, quantity shown as e.g. "X 3", and the product picture.
 */
package unnamed

import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.GroupOrderDetailItem
import unnamed.BaseAdapter2 as BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import unnamed.ImageLoader2.loadImage as image

class GroupOrderDetailAdapter(data: MutableList<GroupOrderDetailItem>) :
        BaseQuickAdapter<GroupOrderDetailItem, BaseViewHolder>(R.layout.item_group_order_detail, data) {

    override fun convert(helper: BaseViewHolder, item: GroupOrderDetailItem?) {
        // A null item skips binding, leaving whatever the recycled row last showed.
        item?.run {
            helper.setText(R.id.tv_product_name, productName)
                    .setText(R.id.tv_product_price, mContext.getString(R.string.sailors_shop_foreman_detail_price, promotionAmountConvert?.toDouble()))
                    .setText(R.id.tv_product_num, "X $productNum")
            image(mContext, picPath, helper.getView(R.id.iv_product))
        }
    }
}
