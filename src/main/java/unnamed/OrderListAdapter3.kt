/*
 * Binds one order per row: it resets the row's buttons and refund label, then sets the date, the
 * pickup text, the status text, the delivery method, the highlighted total and a nested list of
 * items. A `when` on the order status string picks which of the three buttons show, their text and
 * their look, and each look goes through setButtonStyle using one of the four style numbers. Taps
 * on items in the nested list go through dispatchItemClick to the optional clickListener, always
 * with the whole order.
 */
package unnamed

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.OrderInfo
import com.bravovel.freshstore.widget.round.RoundTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * clickListener may be null, and then item taps in the nested list do nothing.
 */
class OrderListAdapter3(val clickListener: OrderClickListener?) :
    BaseAdapter2<OrderInfo, BaseViewHolder>(R.layout.holder_item_order_list_item) {

    /**
     * The four style numbers 1 to 4 are the only values that setButtonStyle matches; any other
     * number leaves the button as it was.
     */
    val styleOutline = 1

    val styleSolid = 2

    val styleGreenOutline = 3

    val styleGreenSolid = 4

    /**
     * Called for each visible row, and the holder may be a recycled one still showing an earlier
     * order, so every view whose state depends on the order is reset or set here.
     */
    override fun convert(helper: BaseViewHolder, info: OrderInfo?) {
        // A null info skips everything, so the row keeps whatever a previous binding left in it.
        if (info != null){
            // All three button ids are registered on every bind, before the status decides which
            // buttons show, so hidden buttons are registered too.
            helper.addOnClickListener(R.id.orderButton1)
            helper.addOnClickListener(R.id.orderButton2)
            helper.addOnClickListener(R.id.orderButton3)
            val button1 = helper.getView<RoundTextView>(R.id.orderButton1)
            val button2 = helper.getView<RoundTextView>(R.id.orderButton2)
            val button3 = helper.getView<RoundTextView>(R.id.orderButton3)
            val refundState = helper.getView<TextView>(R.id.refundStateTv)
            // Everything optional starts hidden so that a recycled row doesn't keep buttons or a
            // refund label from another order; each status branch then shows only what it needs.
            refundState?.makeGone()
            button1?.makeGone()
            button2?.makeGone()
            button3?.makeGone()
            helper.setText(R.id.orderDateTv, "${DeviceUtils.getString2(R.string.sailors_shop_order_order_time)}：${DateFormatter.formatDayMonthYear(info.postTime)}")
            // The pickup line shows only when deliveryWriting is not empty; the text is set either
            // way.
            helper.setVisible(R.id.pickDateTv,StringUtils2.isNotEmpty(info.deliveryWriting))
            helper.setText(R.id.pickDateTv, info.deliveryWriting)
            // Status codes not listed below leave state empty and all three buttons hidden.
            var state = ""
            when (info.orderStatus) {
                "10" -> {
                    button1?.makeVisible()
                    // button2 shows only when logisticType is "1", but its text and style below
                    // are applied either way, so they are ready if a later bind shows it.
                    if (info.logisticType == "1"){
                        button2?.makeVisible()
                    }
                    button3?.makeVisible()
                    button1.text = DeviceUtils.getString2(R.string.order_list_button_cancel_order)
                    button2?.text = DeviceUtils.getString2(R.string.order_list_button_contact_mitra)
                    button3?.text = DeviceUtils.getString2(R.string.order_list_button_pay_now)
                    setButtonStyle(button1, styleOutline)
                    setButtonStyle(button2, styleGreenOutline)
                    setButtonStyle(button3, styleSolid)
                    // A remaining time of zero or less adds no countdown; otherwise it is divided
                    // by 1000 before formatting, so 90000 becomes 90 and is shown after a space
                    // behind the unpaid label.
                    state = if (info.surplusPayTime <= 0){
                        ""
                    }else{
                        " ${DateFormatter.formatMinutesSeconds(info.surplusPayTime / 1000)}"
                    }
                    state = "${DeviceUtils.getString2(R.string.sailors_shop_order_unpaid2)}$state"
                }
                "20" -> {
                    helper.setVisible(R.id.pickDateTv,StringUtils2.isNotEmpty(info.deliveryWriting))
                    helper.setText(R.id.pickDateTv, info.deliveryWriting)
                    button1?.makeVisible()
                    if (info.logisticType == "1"){
                        button2?.makeVisible()
                    }
                    button3?.makeVisible()
                    button1.text = DeviceUtils.getString2(R.string.order_list_button_cancel_order)
                    button2?.text = DeviceUtils.getString2(R.string.order_list_button_contact_mitra)
                    button3?.text = DeviceUtils.getString2(R.string.order_list_button_view_logistics)
                    setButtonStyle(button1, styleOutline)
                    setButtonStyle(button2, styleGreenOutline)
                    setButtonStyle(button3, styleGreenSolid)
                    state = DeviceUtils.getString2(R.string.user_center_order_wait_send)
                }
                "21" -> {
                    button1?.makeVisible()
                    if (info.logisticType == "1"){
                        button2?.makeVisible()
                    }
                    button3?.makeVisible()
                    button1.text = DeviceUtils.getString2(R.string.order_list_button_contact_mitra)
                    button2?.text = DeviceUtils.getString2(R.string.order_list_button_view_logistics)
                    button3?.text = DeviceUtils.getString2(R.string.order_list_button_buy_again)
                    setButtonStyle(button1, styleGreenOutline)
                    setButtonStyle(button2, styleGreenSolid)
                    setButtonStyle(button3, styleGreenSolid)
                    // The wait-receive string is a format pattern filled with waitDeliveryNum.
                    state = DeviceUtils.getString2(R.string.user_center_order_wait_receive_format).format(info.waitDeliveryNum)
                }
                "30" -> {
                    // This status never shows button1; only the logistics and buy-again buttons
                    // appear.
                    button2?.makeVisible()
                    button3?.makeVisible()
                    button2?.text = DeviceUtils.getString2(R.string.order_list_button_view_logistics)
                    button3?.text = DeviceUtils.getString2(R.string.order_list_button_buy_again)
                    setButtonStyle(button2, styleGreenSolid)
                    setButtonStyle(button3, styleGreenSolid)
                    state = DeviceUtils.getString2(R.string.sailors_shop_order_pick_goods)
                }
                "40" -> {
                    button1?.makeVisible()
                    button2?.makeVisible()
                    button3?.makeVisible()
                    button1.text = DeviceUtils.getString2(R.string.order_list_button_view_logistics)
                    button2?.text = DeviceUtils.getString2(R.string.order_list_button_view_evaluation)
                    button3?.text = DeviceUtils.getString2(R.string.order_list_button_buy_again)
                    setButtonStyle(button1, styleGreenOutline)
                    setButtonStyle(button2, styleGreenSolid)
                    setButtonStyle(button3, styleGreenSolid)
                    // Whether expire equals "2" is passed to toggleGone for the evaluation button;
                    // a null expire is turned into "" first, so the test is false.
                    button2?.toggleGone((info.expire ?: "") == "2")
                    state = DeviceUtils.getString2(R.string.sailors_shop_common_finished)
                }
                "60" -> {
                    // Statuses 60, 50 and 51 only set the status text and show no buttons.
                    state = DeviceUtils.getString2(R.string.sailors_shop_order_state_9)
                }
                "70" -> {
                    button3?.makeVisible()
                    button3?.text = DeviceUtils.getString2(R.string.order_list_button_buy_again)
                    setButtonStyle(button3, styleGreenSolid)
                    state = DeviceUtils.getString2(R.string.sailors_shop_foreman_close)
                    // The refund label is shown only when payType is not "0" and refund data is
                    // present; otherwise it stays hidden from the reset above.
                    if (info.payType != "0") {
                        val refundOrderVo = info.refundOrderVo
                        if (refundOrderVo != null) {
                            helper.setTextColor(
                                R.id.stateTv,
                                DeviceUtils.getColor(R.color.color_333333)
                            )
                            refundState.makeVisible()
                            // Refund status 50 picks one label string; every other refund status
                            // value picks the other.
                            if (refundOrderVo.refundStatus == 50) {
                                refundState.setText(R.string.sailors_shop_order_state_5)
                            } else {
                                refundState.setText(R.string.sailors_shop_order_state_4)
                            }
                        }
                    }
                }
                "50" -> {
                    state = DeviceUtils.getString2(R.string.sailors_shop_order_state_4)
                }
                "51" -> {
                    state = DeviceUtils.getString2(R.string.sailors_shop_order_state_6)
                }
            }
            // Written after the `when`, so it holds the text of whichever branch matched, or ""
            // for an unlisted status.
            helper.setText(R.id.stateTv, state)
            // Any logisticType other than "1", including null, shows the express delivery text.
            helper.setText(R.id.tvReceiveMethod,context.getString(if (info.logisticType == "1") R.string.confirm_order_self_delivery else R.string.confirm_order_express_delivery))
            val totalAmount = PriceFormatter.formatPrice(info.paymentAmount)
            // The formatted amount is the one span passed to highlightSpans with colorAccent, so
            // only the amount is coloured within the total label.
            helper.setText(
                R.id.payAmountTotalTv,
                StringUtils2.highlightSpans(
                    "${DeviceUtils.getString2(R.string.sailors_shop_confirm_order_total)}$totalAmount",
                    arrayOf(totalAmount),
                    null,
                    R.color.colorAccent,
                    true,
                    14f
                )
            )
            // A new nested adapter is made on every bind; its refund items come from refundOrderVo
            // and are null when the order has none.
            val adapter = OrderRefundGoodsAdapter()
            adapter.setRefundItems(info.refundOrderVo?.refundItems)
            val rec = helper.getView<RecyclerView>(R.id.goodsList)
            rec.layoutManager = LayoutManagers.createVerticalListLayoutManager(context)
            // Turning off nested scrolling keeps the inner list from scrolling on its own inside
            // the outer list.
            rec.isNestedScrollingEnabled = false
            rec.adapter = adapter
            // More than two items counts as long: with 5 items the more icon shows and only
            // indices 0 and 1 are listed, while with exactly 2 both show and the icon stays
            // hidden.
            val isOften = (info.orderItemList?.size ?: 0) > 2
            helper.setVisible(R.id.moreIv,isOften)
            if (isOften){
                adapter.setNewData(info.orderItemList?.subList(0,2))
            } else{
                adapter.setNewData(info.orderItemList)

            }
            // An item tap anywhere in the nested list reports the row's whole order, not the item
            // tapped.
            adapter.setOnItemClickListener { baseAdapter, view, position -> dispatchItemClick(this, info, baseAdapter, view, position) }
        }
    }

    companion object {

        /**
         * baseAdapter, view and position are not used; the only effect is handing info to the
         * adapter's clickListener, which does nothing when it is null.
         */
        fun dispatchItemClick(
            adapter: OrderListAdapter3, info: OrderInfo,
            baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int
        ) {
            adapter.clickListener?.onOrderClick(info)
        }
    }

    /**
     * Receives the order whose nested item was tapped.
     */
    interface OrderClickListener {

        fun onOrderClick(orderInfo: OrderInfo)
    }

    /**
     * Outline styles use coloured text and a width-1 stroke on white; solid styles use white text
     * on a coloured background with width 0. A null view changes nothing.
     */
    fun setButtonStyle(view: RoundTextView?,style:Int){
        val delegate = view?.delegate
        // The cases compare against the style properties by value, so passing 1 to 4 directly
        // works the same as passing the properties.
        when(style){
            styleOutline->{
                view?.setTextColor(ContextCompat.getColor(context,R.color.color_F7822E))
                delegate?.strokeColor = ContextCompat.getColor(context,R.color.color_F7822E)
                delegate?.strokeWidth = 1
                delegate?.backgroundColor = ContextCompat.getColor(context,R.color.white)
            }
            styleSolid->{
                view?.setTextColor(ContextCompat.getColor(context,R.color.white))
                delegate?.strokeColor =  ContextCompat.getColor(context,R.color.color_F7822E)
                delegate?.strokeWidth = 0
                delegate?.backgroundColor =   ContextCompat.getColor(context,R.color.color_F7822E)
            }
            styleGreenOutline->{
                view?.setTextColor(ContextCompat.getColor(context,R.color.color_90c340))
                delegate?.strokeColor = ContextCompat.getColor(context,R.color.color_90c340)
                delegate?.strokeWidth = 1
                delegate?.backgroundColor = ContextCompat.getColor(context,R.color.white)
            }
            styleGreenSolid->{
                view?.setTextColor(ContextCompat.getColor(context,R.color.white))
                delegate?.strokeColor = ContextCompat.getColor(context,R.color.color_90c340)
                delegate?.strokeWidth = 0
                delegate?.backgroundColor = ContextCompat.getColor(context,R.color.color_90c340)
            }
        }
    }
}
