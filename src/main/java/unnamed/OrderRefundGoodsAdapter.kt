package unnamed

import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.OrderItemValue
import com.bravovel.freshstore.bean.RefundItems

class OrderRefundGoodsAdapter : mo<OrderItemValue, wo>(
    R.layout.holder_item_order_goods
) {
    /**
     * While null, no line matches, so refund status and result are never filled.
     */
    var refundItems: List<RefundItems>? = null

    override fun E(helper: wo, value: OrderItemValue?) {
        value?.run {
            (helper.i(R.id.goodsIv) as ImageView).loadUrl(picPath)
            helper.M(
                R.id.goodsNameTv, productName
            )
            helper.M(
                R.id.goodsNumTv, "x${productNum}"
            )

            helper.M(
                R.id.goodsAmountTv, PriceFormatter.format("${productAmount}")
            )

            helper.M(
                R.id.unitPriceTv, PriceFormatter.format("${sellPrice}")
            )

            // A null id matches an item whose orderItemId is also null.
            val item = findRefundItem(id)

            helper.s(R.id.refundStatusTv, item != null)

            // refundResultTv is set only when a refund item matched.
            item?.let {
                // Status 50 uses state_9 text and color_90c340. Any other status uses state_4 and
                // color_F7822E.
                if (refundStatus == 50) {
                    helper.L(R.id.refundStatusTv, R.string.sailors_shop_order_state_9)
                    helper.N(R.id.refundStatusTv, ContextCompat.getColor(x, R.color.color_90c340))

                } else {
                    helper.L(R.id.refundStatusTv, R.string.sailors_shop_order_state_4)
                    helper.N(R.id.refundStatusTv, ContextCompat.getColor(x, R.color.color_F7822E))
                }

                // Example: refund_result text, then " x2 ", then the formatted realRefundAmount.
                helper.M(
                    R.id.refundResultTv, x.getString(R.string.refund_result) + " x" +
                            it.refundQuantity + " " +
                            PriceUtils.formatPrice(it.realRefundAmount)
                )
            }
        }
    }

    /**
     * Returns the first item with an equal orderItemId, or null if none.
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
