/*
 * Binds one order or refund row of a list to its view holder, filling the status label, a date, up
 * to three action buttons, product previews and a total. The order-status code picks the header
 * and action layout. The refund-type label is set next. If the order status is empty, the row is
 * treated as a refund record: a refund-status switch rewrites the header, and the product and
 * total come from refund fields. Otherwise they come from the order item list. All three action
 * views then get their click listeners, so every bind of a recycled row rewrites each of them.
 */
package unnamed

import android.text.TextUtils
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.OrderInfo
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Inflates R.layout.orderlist5adapter for every row over the given OrderInfo list and does all row
 * work in bindOrder.
 */
class OrderListAdapter2(data: MutableList<OrderInfo>) : BaseAdapter2<OrderInfo, BaseViewHolder>(R.layout.orderlist5adapter , data) {

    /**
     * Holders are reused, so each branch sets the visibility of every action view it relies on
     * explicitly; a view it leaves untouched keeps whatever an earlier row gave it.
     */
    override fun bindOrder(helper: BaseViewHolder, item: OrderInfo?) {


        // Status codes are compared as strings, so a numeric-looking value with padding or another
        // form falls to else. There only the raw code is shown and tv_action3 hidden.
        when (item?.orderStatus) {
            "10" -> {
                // Only tv_action1 and tv_action2 stay visible here. The date shown is postTime, as
                // in branches 20 and 30.
                helper.setText(R.id.tv_status, "待付款").setText(R.id.tv_time, DateFormatter.formatDayMonthYear(item?.postTime))
                    .setText(R.id.tv_action1, "待付款").setVisible(R.id.tv_action1, true).setVisible(R.id.tv_action2, true).setText(R.id.tv_action1, "去支付")
                    .setText(R.id.tv_action2, context.getString(R.string.sailors_shop_order_cancel_order))
                    .setVisible(R.id.tv_action3, false)
            }
            "20" -> {
                // The label chained last onto tv_action1 is the text the view ends up with.
                helper.setText(R.id.tv_status, context.getString(R.string.user_center_order_wait_send))
                    .setText(R.id.tv_time, DateFormatter.formatDayMonthYear(item?.postTime))
                    .setText(R.id.tv_action1, context.getString(R.string.user_center_order_wait_send))
                    .setVisible(R.id.tv_action2, false).setVisible(R.id.tv_action1, true).setText(R.id.tv_action1, "申请售后")
                    .setVisible(R.id.tv_action3, false)
            }
            "30" -> {
                // Both tv_action1 and tv_action2 are shown here, each with a hard-coded label.
                helper.setText(R.id.tv_status, context.getString(R.string.user_center_order_wait_receive))
                    .setText(R.id.tv_time, DateFormatter.formatDayMonthYear(item?.postTime))
                    .setText(R.id.tv_action2, "申请售后").setVisible(R.id.tv_action2, true)
                    .setVisible(R.id.tv_action1, true).setText(R.id.tv_action1, "联系骑手")
                    .setVisible(R.id.tv_action3, false)
            }
            "40" -> {
                // Finished orders show successTime instead of postTime.
                helper.setText(R.id.tv_status, context.getString(R.string.sailors_shop_common_finished))
                    .setText(R.id.tv_time, DateFormatter.formatDayMonthYear(item?.successTime)).setVisible(R.id.tv_action1, true)
                // An expire value of "1" shows all three actions. Any other value, including null,
                // shows one reorder action and hides the other two.
                if (item?.expire == "1"){
                    // The tv_action1 label depends on isComment being exactly "1"; any other value
                    // picks the second literal.
                    helper.setText(R.id.tv_action1, if (item?.isComment == "1") "评论" else "已评论")
                        .setText(R.id.tv_action2, context.getString(R.string.sailors_shop_order_one_more_order))
                        .setText(R.id.tv_action3, "申请售后")
                        .setVisible(R.id.tv_action2, true).setVisible(R.id.tv_action3, true)
                }else helper.setText(R.id.tv_action1,context.getString(R.string.sailors_shop_order_one_more_order)).setVisible(R.id.tv_action2, false).setVisible(R.id.tv_action3, false)
            }
            "50" -> {
                // Refund-in-progress orders keep two actions visible and date the row by
                // successTime.
                helper.setText(R.id.tv_status, "退款中").setText(R.id.tv_time, DateFormatter.formatDayMonthYear(item.successTime))
                    .setText(R.id.tv_action1, "退款中").setVisible(R.id.tv_action1, true).setVisible(R.id.tv_action2, true).setText(R.id.tv_action1, "签到")
                    .setVisible(R.id.tv_action3, false)
            }
            "51" -> {
                // A failed refund dates the row by refundTime and leaves a single action.
                helper.setText(R.id.tv_status, "退款失败").setText(R.id.tv_time, DateFormatter.formatDayMonthYear(item?.refundTime))
                    .setVisible(R.id.tv_action1, true).setText(R.id.tv_action1, "联系客服")
                    .setVisible(R.id.tv_action2, false).setVisible(R.id.tv_action3, false)
            }
            "60" -> {
                // The last setText on tv_action1 decides its visible label.
                helper.setText(R.id.tv_status, "已退款")
                    .setText(R.id.tv_time, DateFormatter.formatDayMonthYear(item.successTime))
                    .setText(R.id.tv_action1, "已退款").setVisible(R.id.tv_action1, true)
                    .setVisible(R.id.tv_action2, true).setText(R.id.tv_action1, "签到").setVisible(R.id.tv_action3, false)
            }
            "70" -> {
                // This is the only branch that changes the tv_status text colour, and it dates the
                // row by the string form of expiredTime.
                helper.setText(R.id.tv_status, context.getString(R.string.sailors_shop_foreman_close))
                    .setTextColor(R.id.tv_status, ContextCompat.getColor(context, R.color.all8))
                    .setText(R.id.tv_time, DateFormatter.formatDayMonthYear(item.expiredTime.toString()))
                    .setText(R.id.tv_action1, context.getString(R.string.sailors_shop_foreman_close)).setVisible(R.id.tv_action1, true)
                    .setVisible(R.id.tv_action2, true)
                    .setText(R.id.tv_action1, context.getString(R.string.sailors_shop_order_one_more_order))
                    .setText(R.id.tv_action2, context.getString(R.string.sailors_shop_foreman_to_contact_with_leader))
                    .setVisible(R.id.tv_action3, false)
            }
            else -> helper.setText(R.id.tv_status, item?.orderStatus).setVisible(R.id.tv_action3, false)
        }
        // The refund type maps to a label for tv_refundType. Any other value, null included, maps
        // to an empty string, so a recycled row's old label is cleared.
        when (item?.refundType) {
            "10" -> "退款"
            "20" -> "退货退款"
            "30" -> "换货"
            else -> ""
        }.also { helper.setText(R.id.tv_refundType, it) }

        // Without an order status the entry is a refund record
        if (TextUtils.isEmpty(item?.orderStatus)) {
            // This switch runs after the order-status switch and overwrites the tv_status and
            // tv_time it set. An unmatched refundStatus leaves those values in place.
            when (item?.refundStatus) {
                "10" ->
                    helper.setText(R.id.tv_status, "待审核").setText(R.id.tv_time, DateFormatter.formatDayMonthYear(item.refundTime))
                        .setVisible(R.id.tv_action1, true).setText(R.id.tv_action1, "取消退款").setVisible(R.id.tv_action2, false)
                        .setVisible(R.id.tv_action3, false)
                "20" -> helper.setText(R.id.tv_status, "退货中")
                    .setText(R.id.tv_time, DateFormatter.formatDayMonthYear(item.refundTime))
                    .setVisible(R.id.tv_action1, false).setVisible(R.id.tv_action2, false).setVisible(R.id.tv_action3, false)
                "30" -> helper.setText(R.id.tv_status, "待验货")
                    .setText(R.id.tv_time, DateFormatter.formatDayMonthYear(item.refundTime))
                    .setVisible(R.id.tv_action1, false).setVisible(R.id.tv_action2, false).setVisible(R.id.tv_action3, false)
                "40" -> helper.setText(R.id.tv_status, "退款中")
                    .setText(R.id.tv_time, DateFormatter.formatDayMonthYear(item.refundTime))
                    .setVisible(R.id.tv_action1, true).setText(R.id.tv_action1, "取消退款")
                    .setVisible(R.id.tv_action2, false).setVisible(R.id.tv_action3, false)
                "50" -> helper.setText(R.id.tv_status, "退款成功")
                    .setText(R.id.tv_time, DateFormatter.formatDayMonthYear(item.refundTime)).setVisible(R.id.tv_action1, false)
                    .setVisible(R.id.tv_action2, false).setVisible(R.id.tv_action3, false)
                "51" -> helper.setText(R.id.tv_status, "退款失败")
                    .setText(R.id.tv_time, DateFormatter.formatDayMonthYear(item.refundTime)).setVisible(R.id.tv_action1, true)
                    .setText(R.id.tv_action1, "联系客服").setVisible(R.id.tv_action2, false)
                    .setVisible(R.id.tv_action3, false)
                "60" -> helper.setText(R.id.tv_status, "退款关闭")
                    .setText(R.id.tv_time, DateFormatter.formatDayMonthYear(item.refundTime)).setVisible(R.id.tv_action1, false)
                    .setVisible(R.id.tv_action2, false).setVisible(R.id.tv_action3, false)
                "70" -> helper.setText(R.id.tv_status, "审核不通过")
                    .setText(R.id.tv_time, DateFormatter.formatDayMonthYear(item.refundTime)).setVisible(R.id.tv_action1, true)
                    .setText(R.id.tv_action1, "联系客服").setVisible(R.id.tv_action2, false)
                    .setVisible(R.id.tv_action3, false)
            }
            // A null refund list counts as zero items, which hides the first preview row.
            val itemCount = (item?.refundItems?.size ?: 0)
            // Refund rows only ever preview their first item, so the second row and the more icon
            // are hidden on every bind.
            helper.setVisible(R.id.rl_product2, false).setVisible(R.id.iv_more, false)
            if (itemCount >= 1) {
                helper.setVisible(R.id.rl_product1, true)
                helper.setText(R.id.tv_productName1, item?.refundItems?.get(0)?.productName)
                    .setText(R.id.tv_productNum1, "X " + item?.refundItems?.get(0)?.purchaseQuantity + " ")
                // The cover image of the first refund item loads into iv_image1, with the square
                // placeholder passed as the fallback drawable.
                ImageLoader2.load(
                    context,
                    item?.refundItems?.get(0)?.coverImage,
                    helper.getView(R.id.iv_image1) as ImageView,
                    R.drawable.image_placeholder_sqaure
                )
            } else helper.setVisible(R.id.rl_product1, false)
            // applyAmount is parsed and re-stringified before formatting, so "12" reaches
            // PriceFormatter as "12.0". A non-numeric string makes parseDouble throw
            // NumberFormatException. A null amount passes null straight through.
            helper.setText(R.id.tv_count, "合计")
                .setText(R.id.tv_price, PriceFormatter.formatPrice(if (item?.applyAmount != null) java.lang.Double.valueOf(
                        java.lang.Double.parseDouble(
                            item?.applyAmount
                        )
                    ).toString()
                else null))
        } else {
            // Order rows preview up to two items from orderItemList, and a null list counts as
            // zero.
            var itemCount = (item?.orderItemList?.size ?: 0)
            if (itemCount >= 1) {
                helper.setVisible(R.id.rl_product1, true)
                helper.setText(R.id.tv_productName1, item?.orderItemList?.get(0)?.productName)
                    .setText(R.id.tv_productNum1, "X " + item?.orderItemList?.get(0)?.productNum + " ")
                // The first item's picPath loads into iv_image1 with the same placeholder the
                // refund path uses.
                ImageLoader2.load(
                    context,
                    item?.orderItemList?.get(0)?.picPath,
                    helper.getView(R.id.iv_image1) as ImageView,
                    R.drawable.image_placeholder_sqaure
                )
            } else helper.setVisible(R.id.rl_product1, false)

            // This is the same count as before, read again for the second-row check.
            itemCount = (item?.orderItemList?.size ?: 0)
            // With two or more items, the second row and the more icon appear. With three items,
            // only the first two are previewed and the icon marks the rest.
            if (itemCount >= 2) {
                helper.setVisible(R.id.rl_product2, true)
                helper.setText(R.id.tv_productName2, item?.orderItemList?.get(1)?.productName)
                    .setText(R.id.tv_productNum2, "X " + item?.orderItemList?.get(1)?.productNum + " ")
                    .setVisible(R.id.iv_more, true)
                ImageLoader2.load(
                    context,
                    item?.orderItemList?.get(1)?.picPath,
                    helper.getView(R.id.iv_image2) as ImageView,
                    R.drawable.image_placeholder_sqaure
                )
            } else helper.setVisible(R.id.rl_product2, false).setVisible(R.id.iv_more, false)
            // The total quantity sums every item's productNum, not just the two previewed. For
            // quantities "2" and "3", num becomes 5.
            var num = 0
            item?.orderItemList?.forEach {
                // Integer.parseInt throws NumberFormatException for a null or non-integer
                // productNum, which would abort the bind.
                num += Integer.parseInt(it?.productNum)
            }
            // The summed count fills the format argument of the total string resource.
            // paymentAmount goes through the same parse and re-stringify step as applyAmount.
            helper.setText(R.id.tv_count, context.getString(R.string.sailors_shop_foreman_order_product_total, num.toString()))
                .setText(
                    R.id.tv_price,
                    PriceFormatter.formatPrice(if (item?.paymentAmount != null) java.lang.Double.valueOf(
                            java.lang.Double.parseDouble(
                                item?.paymentAmount
                            )
                        ).toString()
                    else null)
                )
        }
        // All three action views are registered on every bind, whether or not the branch above
        // made them visible.
        helper.setClickListener(R.id.tv_action1).setClickListener(R.id.tv_action2).setClickListener(R.id.tv_action3)


    }


}
