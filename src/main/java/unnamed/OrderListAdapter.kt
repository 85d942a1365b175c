/*
 * Binds one order record to a list row, filling in the status, time, product previews, totals and
 * up to three action buttons. convert first sets the status text, timestamp, colour and
 * action-button flags from orderStatus. When that status is null or empty, the record is treated
 * as an after-sale entry: the status area is overwritten from refundStatus, and the first refund
 * item and the applied amount are shown. Otherwise it shows up to two order items, a more marker,
 * the summed quantity and the payment amount. Rows are recycled, so any view a branch leaves
 * untouched keeps what the previous binding gave it.
 */
package unnamed

import android.text.TextUtils
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bravovel.freshstore.BaseApplication
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.OrderInfo
import com.bravovel.freshstore.bean.OrderItemValue
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Every view id used below comes from the orderlistadapter layout, and the list is passed straight
 * to BaseAdapter2.
 */
class OrderListAdapter(data: List<OrderInfo>) : BaseAdapter2<OrderInfo, BaseViewHolder>(R.layout.orderlistadapter, data) {


    /**
     * Runs for each row being bound. A null info reaches the else branch below, and because
     * TextUtils.isEmpty treats null as empty, it then goes through the refund block with zero
     * items.
     */
    override fun convert(helper: BaseViewHolder, info: OrderInfo?) {

        // The branch chooses which timestamp fills tv_time. Codes 10, 20, 21 and 30 use postTime,
        // 40, 50 and 60 use successTime, and 70 uses expiredTime.
        when (info?.orderStatus) {
            "10" -> {
                // Status 10 is the only branch that colours the status with color_FF0000, and it
                // gives tv_action1 and tv_action2 the same setGone flag, true.
                helper.setText(R.id.tv_status,"待付款")
                        ?.setText(R.id.tv_time, DateFormatter.formatDayMonthYear(info.postTime))
                        ?.setTextColor(R.id.tv_status, ContextCompat.getColor(mContext, R.color.color_FF0000))
                        ?.setText(R.id.tv_action1, "去支付")
                        ?.setText(R.id.tv_action2, mContext.getString(R.string.sailors_shop_order_cancel_order))
                        ?.setGone(R.id.tv_action1, true)
                        ?.setGone(R.id.tv_action2, true)
                        ?.setGone(R.id.tv_action3, false)
            }
            /* 订单状态
             *  10 待付款
             * 20 已付款
             * 21 已允许出发
             * 30 未收货
             * 40 已完成
             * 50 退款中
             * 60 已退款
             * 70 已关闭*/
            "20" -> {
                // Status 20 labels tv_action1 with the cancel-order string and gives tv_action2
                // the opposite flag to tv_action1 without setting its text.
                helper.setText(R.id.tv_status, mContext.getString(R.string.user_center_order_wait_send))
                        ?.setText(R.id.tv_time, DateFormatter.formatDayMonthYear(info.postTime))
                        ?.setTextColor(R.id.tv_status, ContextCompat.getColor(mContext, R.color.all3))
                        ?.setText(R.id.tv_action1, mContext.getString(R.string.sailors_shop_order_cancel_order))
                        ?.setGone(R.id.tv_action1, true)
                        ?.setGone(R.id.tv_action2, false)
                        ?.setGone(R.id.tv_action3, false)
            }
            "21" -> {
                // Here tv_action2's label is set after its flag. Order inside the chain does not
                // matter because every call acts on the same row.
                helper.setText(R.id.tv_status, mContext.getString(R.string.user_center_order_wait_receive))
                        ?.setText(R.id.tv_time, DateFormatter.formatDayMonthYear(info.postTime))
                        ?.setTextColor(R.id.tv_status, ContextCompat.getColor(mContext, R.color.all3))
                        ?.setText(R.id.tv_action1, mContext.getString(R.string.sailors_shop_foreman_to_contact_with_leader))
                        ?.setGone(R.id.tv_action1, true)
                        ?.setGone(R.id.tv_action2, true)
                        ?.setText(R.id.tv_action2, mContext.getString(R.string.sailors_shop_order_cancel_order))
                        ?.setGone(R.id.tv_action3, false)
            }
            "30" -> {
                // Status 30 reuses the status string of 21 but passes false for both action
                // buttons, while still setting their labels.
                helper.setText(R.id.tv_status, mContext.getString(R.string.user_center_order_wait_receive))
                        ?.setTextColor(R.id.tv_status, ContextCompat.getColor(mContext, R.color.all3))
                        ?.setText(R.id.tv_time, DateFormatter.formatDayMonthYear(info.postTime))
                        ?.setText(R.id.tv_action2, "申请售后")
                        ?.setGone(R.id.tv_action2, false)
                        ?.setGone(R.id.tv_action1, false)
                        ?.setText(R.id.tv_action1, "联系骑手")
                        ?.setGone(R.id.tv_action3, false)
            }
            "40" -> {
                // Status 40 shows successTime, and the chain is split in two. The second statement
                // only configures the one-more-order string on tv_action2.
                helper.setText(R.id.tv_status, mContext.getString(R.string.sailors_shop_common_finished))
                        ?.setText(R.id.tv_time, DateFormatter.formatDayMonthYear(info.successTime))
                        ?.setTextColor(R.id.tv_status, ContextCompat.getColor(mContext, R.color.colorPrimary))

                helper.setText(R.id.tv_action2, mContext.getString(R.string.sailors_shop_order_one_more_order))
                        ?.setGone(R.id.tv_action2, true)
                        ?.setGone(R.id.tv_action1, false)
                        ?.setGone(R.id.tv_action3, false)
            }
            "50" -> {
                // tv_action1 receives two setText calls in a row, and the later one wins. Its
                // setGone flag is not set in this branch, so it keeps the value from the row's
                // previous binding.
                helper.setText(R.id.tv_status, "退款中")
                        ?.setTextColor(R.id.tv_status, ContextCompat.getColor(mContext, R.color.colorPrimary))
                        ?.setText(R.id.tv_time, DateFormatter.formatDayMonthYear(info.successTime))
                        ?.setText(R.id.tv_action1, "退款中")
                        ?.setGone(R.id.tv_action2, true)
                        ?.setText(R.id.tv_action1, "签到")
                        ?.setGone(R.id.tv_action3, false)
            }
            "60" -> {
                // Mirrors status 50 and differs only in the status and first-action strings.
                helper.setText(R.id.tv_status, "已退款")
                        ?.setTextColor(R.id.tv_status, ContextCompat.getColor(mContext, R.color.colorPrimary))
                        ?.setText(R.id.tv_time, DateFormatter.formatDayMonthYear(info.successTime))
                        ?.setText(R.id.tv_action1, "已退款")
                        ?.setGone(R.id.tv_action2, true)
                        ?.setText(R.id.tv_action1, "签到")
                        ?.setGone(R.id.tv_action3, false)
            }
            "70" -> {
                // expiredTime is converted with toString() before formatting, whereas the other
                // timestamps are passed as they are.
                helper.setText(R.id.tv_status, mContext.getString(R.string.sailors_shop_foreman_close))
                        ?.setTextColor(R.id.tv_status, ContextCompat.getColor(mContext, R.color.all8))
                        ?.setText(R.id.tv_time, DateFormatter.formatDayMonthYear(info.expiredTime.toString()))
                        ?.setText(R.id.tv_action1, mContext.getString(R.string.sailors_shop_order_one_more_order))
                        ?.setGone(R.id.tv_action1, true)
                        ?.setGone(R.id.tv_action3, false)
                        ?.setGone(R.id.tv_action2, false)
            }
            else -> {
                // Any unlisted code is shown raw. For a null or empty status, the refund block
                // below then replaces this text when refundStatus matches a listed code.
                helper.setText(R.id.tv_status, info?.orderStatus)
                        ?.setGone(R.id.tv_action3, false)
            }
        }

        //售后订单
        if (TextUtils.isEmpty(info?.orderStatus)) {
            /* 售后状态(退款状态)
             * 10 待审核
             * 20 退货中
             * 30 待验货
             * 40 退款中
             * 50 退款成功
             * 51 退款失败
             * 60 退款关闭
             * 70 审核不通过*/
            when (info?.refundStatus) {
                "10" -> {
                    // Refund codes 10 and 40 share one tv_action1 label, and 51 and 70 share
                    // another. The remaining listed codes pass false for all three buttons. None
                    // of these branches sets the status colour.
                    helper.setText(R.id.tv_status, "待审核")
                            ?.setText(R.id.tv_time, DateFormatter.formatDayMonthYear(info.refundTime))
                            ?.setGone(R.id.tv_action1, true)
                            ?.setText(R.id.tv_action1, "取消退款")
                            ?.setGone(R.id.tv_action2, false)
                            ?.setGone(R.id.tv_action3, false)
                }
                "20" -> {
                    helper.setText(R.id.tv_status, "退货中")
                            ?.setText(R.id.tv_time, DateFormatter.formatDayMonthYear(info.refundTime))
                            ?.setGone(R.id.tv_action1, false)
                            ?.setGone(R.id.tv_action2, false)
                            ?.setGone(R.id.tv_action3, false)
                }
                "30" -> {
                    helper.setText(R.id.tv_status, "待验货")
                            ?.setText(R.id.tv_time, DateFormatter.formatDayMonthYear(info.refundTime))
                            ?.setGone(R.id.tv_action1, false)
                            ?.setGone(R.id.tv_action2, false)
                            ?.setGone(R.id.tv_action3, false)
                }
                "40" -> {
                    helper.setText(R.id.tv_status, "退款中")
                            ?.setText(R.id.tv_time, DateFormatter.formatDayMonthYear(info.refundTime))
                            ?.setGone(R.id.tv_action1, true)
                            ?.setText(R.id.tv_action1, "取消退款")
                            ?.setGone(R.id.tv_action2, false)
                            ?.setGone(R.id.tv_action3, false)
                }
                "50" -> {
                    helper.setText(R.id.tv_status, "退款成功")
                            ?.setText(R.id.tv_time, DateFormatter.formatDayMonthYear(info.refundTime))
                            ?.setGone(R.id.tv_action1, false)
                            ?.setGone(R.id.tv_action2, false)
                            ?.setGone(R.id.tv_action3, false)
                }
                "51" -> {
                    helper.setText(R.id.tv_status, "退款失败")
                            ?.setText(R.id.tv_time, DateFormatter.formatDayMonthYear(info.refundTime))
                            ?.setGone(R.id.tv_action1, true)
                            ?.setText(R.id.tv_action1, "联系客服")
                            ?.setGone(R.id.tv_action2, false)
                            ?.setGone(R.id.tv_action3, false)
                }
                "60" -> {
                    helper.setText(R.id.tv_status, "退款关闭")
                            ?.setText(R.id.tv_time, DateFormatter.formatDayMonthYear(info.refundTime))
                            ?.setGone(R.id.tv_action1, false)
                            ?.setGone(R.id.tv_action2, false)
                            ?.setGone(R.id.tv_action3, false)
                }
                "70" -> {
                    helper.setText(R.id.tv_status, "审核不通过")
                            ?.setText(R.id.tv_time, DateFormatter.formatDayMonthYear(info.refundTime))
                            ?.setGone(R.id.tv_action1, true)
                            ?.setText(R.id.tv_action1, "联系客服")
                            ?.setGone(R.id.tv_action2, false)
                            ?.setGone(R.id.tv_action3, false)
                }
                else -> {
                    // An unlisted refund code changes nothing. tv_status keeps the raw text from
                    // the first when, and tv_time keeps its earlier value.
                    info?.refundStatus
                }
            }
            // Only the first refund item is shown. rl_product2 and iv_more are hidden on this
            // path.
            var size = info?.refundItems?.size ?: 0
            // The normal-order branch may have made these views visible on a recycled row, so they
            // are reset before the single refund item is bound.
            helper.setVisible(R.id.rl_product2, false)
            helper.setVisible(R.id.iv_more, false)
            if (size >= 1) {
                helper.setVisible(R.id.rl_product1, true)
                helper.setText(R.id.tv_productName1, info?.refundItems?.get(0)?.productName)
                        ?.setText(R.id.tv_productNum1, "X " + info?.refundItems?.get(0)?.refundQuantity + " ")
                // Refund items load coverImage, while order items load picPath, with the same
                // square placeholder.
                ImageLoader2.loadImage(mContext, info?.refundItems?.get(0)?.coverImage, helper.getView(R.id.iv_image1) as ImageView, R.drawable.image_placeholder_sqaure)
            } else {
                helper.setVisible(R.id.rl_product1, false)
            }

            // On this path the total label is a fixed string rather than a quantity, and the price
            // comes from applyAmount instead of paymentAmount.
            helper.setText(R.id.tv_count, "合计")
                    ?.setText(R.id.tv_price, PriceFormatter.formatPrice(info?.applyAmount?.toDouble().toString()))

        } else {
            // The first two rows are filled from indices 0 and 1. size is re-read from the list
            // before each visibility decision.
            var size = info?.orderItemList?.size ?: 0
            if (size >= 1) {
                helper.setVisible(R.id.rl_product1, true)
                helper.setText(R.id.tv_productName1, info?.orderItemList?.get(0)?.productName)
                        ?.setText(R.id.tv_productNum1, "X " + info?.orderItemList?.get(0)?.productNum + " ")
                ImageLoader2.loadImage(mContext, info?.orderItemList?.get(0)?.picPath, helper.getView(R.id.iv_image1) as ImageView, R.drawable.image_placeholder_sqaure)
            } else {
                helper.setVisible(R.id.rl_product1, false)
            }

            size = info?.orderItemList?.size ?: 0
            // The more marker appears only when there are more than two items. With 3 items, both
            // rows and the marker show; with exactly 2, both rows show without it.
            helper.setVisible(R.id.iv_more, size > 2)


            size = info?.orderItemList?.size ?: 0
            // The second row is filled only when an item exists at index 1. Otherwise it is
            // hidden, so a recycled row drops an item from a previous order.
            if (size >= 2) {
                helper.setVisible(R.id.rl_product2, true)
                helper.setText(R.id.tv_productName2, info?.orderItemList?.get(1)?.productName)
                        ?.setText(R.id.tv_productNum2, "X " + info?.orderItemList?.get(1)?.productNum + " ")

                ImageLoader2.loadImage(mContext, info?.orderItemList?.get(1)?.picPath, helper.getView(R.id.iv_image2) as ImageView, R.drawable.image_placeholder_sqaure)
            } else {
                helper.setVisible(R.id.rl_product2, false)
            }
            // numCount sums productNum over every item, not just the two shown. For example,
            // quantities 2, 3 and 1 give 6, which becomes the format argument of the total string.
            var numCount = 0
            info?.orderItemList?.forEach { orderListItem: OrderItemValue ->
                numCount += orderListItem.productNum.toInt()
            }
            helper.setText(R.id.tv_count, mContext.getString(R.string.sailors_shop_foreman_order_product_total, numCount.toString()))
                    ?.setText(R.id.tv_price, PriceFormatter.formatPrice(info?.paymentAmount?.toDouble()?.toString()))
        }

        //底部按钮点击事件及预售标签
        helper.addOnClickListener(R.id.tv_action1)?.addOnClickListener(R.id.tv_action2)?.addOnClickListener(R.id.tv_action3)?.setText(R.id.tv_rightTitle,
                if ("2" == info?.orderType && info?.orderStatus == "20") {
                    // The pre-sale label needs both orderType "2" and orderStatus "20". In every
                    // other case the empty string clears a label left by a previous binding. This
                    // text comes from the application context rather than mContext.
                    BaseApplication.appContext.getString(R.string.sailors_pre_sale)
                } else {
                    ""
                })
                ?.setTextColor(R.id.tv_rightTitle, if ("2" == info?.orderType) {
                    // The colour depends on orderType alone, so a type-2 order in another status
                    // gets the blue colour on an empty title.
                    ContextCompat.getColor(mContext, R.color.lib_pub_color_blue)
                } else {
                    ContextCompat.getColor(mContext, R.color.colorPrimary)
                })

        return
    }

}
