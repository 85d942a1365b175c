/*
 * Binds order items to rows that show the image, name, quantity, amount and unit price. When
 * refundItems holds a record whose orderItemId matches the item id, it also shows a refund status
 * and a result line. refundItems must be set before binding, for example through putRefundItems,
 * for the refund views to appear.
 */
package unnamed

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import androidx.core.content.ContextCompat
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.OrderItemValue
import com.bravovel.freshstore.bean.RefundItems

class OrderRefundGoodsAdapter : BaseAdapter2<OrderItemValue, BaseViewHolder>(
    R.layout.holder_item_order_goods
) {
    /**
     * Refund records matched to rows by orderItemId; null means no row shows refund info.
     */
    var refundItems: List<RefundItems>? = null

    /** The same as setting refundItems. */
    @JvmName("putRefundItems")
    fun setRefundItems(items: List<RefundItems>?) {
        refundItems = items
    }

    override fun convert(helper: BaseViewHolder, value: OrderItemValue?) {
        value?.run {
            ImageLoader2.load(context, picPath, helper.getView(R.id.goodsIv))
            helper.setText(
                R.id.goodsNameTv, productName
            )
            helper.setText(
                R.id.goodsNumTv, "x${productNum}"
            )

            helper.setText(
                R.id.goodsAmountTv, PriceFormatter.format("${productAmount}")
            )

            helper.setText(
                R.id.unitPriceTv, PriceFormatter.format("${sellPrice}")
            )

            val item = findRefundItem(id)

            // The status view is hidden whenever no refund record matches, so rows without refunds
            // stay clean of stale text.
            helper.setGone(R.id.refundStatusTv, item == null)

            item?.let {
                // refundStatus is read from the order item, which is the run receiver, not from
                // the matched refund record. A value of 50 gives the green state_9 text, and any
                // other value gives the orange state_4 text.
                if (refundStatus == 50) {
                    helper.setText(R.id.refundStatusTv, R.string.sailors_shop_order_state_9)
                    helper.setTextColor(R.id.refundStatusTv, ContextCompat.getColor(context, R.color.color_90c340))

                } else {
                    helper.setText(R.id.refundStatusTv, R.string.sailors_shop_order_state_4)
                    helper.setTextColor(R.id.refundStatusTv, ContextCompat.getColor(context, R.color.color_F7822E))
                }

                // The result line joins the label, " x" plus refundQuantity, and the refund amount
                // formatted by NumberUtils.formatPrice.
                helper.setText(
                    R.id.refundResultTv, context.getString(R.string.refund_result) + " x" +
                            it.refundQuantity + " " +
                            NumberUtils.formatPrice(it.realRefundAmount)
                )
            }
        }
    }

    /**
     * Linear scan that returns the first record whose orderItemId equals id, or null when the list
     * is null or nothing matches. A null id matches a record with a null orderItemId.
     */
    private fun findRefundItem(id: String?): RefundItems? {
        refundItems?.run {
            forEach { item ->
                if (item.orderItemId == id) {
                    return item
                }
            }
        }
        return null
    }
}
