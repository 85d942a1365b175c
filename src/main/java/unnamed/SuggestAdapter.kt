/*
 * Fills a mixed search-result list: init maps each item type to a layout, and convert picks the
 * binding by the item's class. Taps on the cart and feedback buttons go to the child-click
 * listener the screen sets, which tells them apart by view id.
 */
package unnamed

import android.widget.ImageView
import android.widget.TextView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.FeedBackItemEntity
import com.bravovel.freshstore.bean.ProductListDTOs
import com.bravovel.freshstore.bean.TextItemEntity
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity as ListItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The search results: product rows (item type 0) with an add-to-cart button (child click on
 * iv_addCart), section titles (TextItemEntity, type 1) and the feedback row (FeedBackItemEntity,
 * type 2, child click on mb_feedback).
 */
class SuggestAdapter(data: MutableList<ListItemEntity>) :
    BaseMultiItemQuickAdapter<ListItemEntity, BaseViewHolder>(data) {

    init {
        addItemType(0, R.layout.searchresult_item_product)
        addItemType(1, R.layout.searchresult_item_title)
        addItemType(2, R.layout.searchresult_item_feedback)
        addChildClickViewIds(R.id.iv_addCart, R.id.mb_feedback)
    }

    override fun convert(holder: BaseViewHolder, item: ListItemEntity) {
        // An item of any other class keeps its row as inflated.
        when (item) {
            is ProductListDTOs -> {
                holder.getView<ImageView>(R.id.iv_image).loadRoundedImage(item.coverImage, 8f)
                // Prices are Long values passed as text to PriceFormatter.format; a market price
                // of 0 hides the struck-through line.
                holder.setText(R.id.tv_productName, item.name)
                    .setText(R.id.tv_price1, PriceFormatter.format(item.sellPrice.toString()))
                    .setText(R.id.tv_priceLine, PriceFormatter.format(item.marketPrice.toString()))
                    .setGone(R.id.tv_priceLine, item.marketPrice == 0L)
                    // Sold-out products (status "0") cannot be added.
                    .setGone(R.id.iv_addCart, item.status == "0")
                // The strike-through is set on every bind, since the row view may be reused from
                // another item.
                holder.getView<TextView>(R.id.tv_priceLine).applyStrikeThrough()
            }
            is TextItemEntity -> holder.setText(R.id.tv_title, item.value)
            is FeedBackItemEntity -> holder.setText(R.id.tv_feedback, item.value)
        }
    }
}
