/*
 * Shows the goods section of an order confirmation screen and lets the user switch between self
 * pickup and express delivery. bindData stores a product group and a host listener, then
 * updateDeliveryState fills the top list with the chosen mode's products, recolors the two mode
 * labels, shows the freight text, clears that mode's payment channel selections and reports them
 * to the listener. A second list shows the group's self-pick products and is set only in bindData,
 * not on mode changes. The address block is visible only in express mode. Clicks on it and on the
 * delivery-fee row go straight to the listener.
 */
package com.bravovel.freshstore.ui.order

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.AddressInfo
import com.bravovel.freshstore.bean.FreightInfo
import com.bravovel.freshstore.bean.LogisticsProductGroupDTO
import com.bravovel.freshstore.bean.PayChannels
import com.bravovel.freshstore.widget.round.RoundLinearLayout
import com.bravovel.freshstore.widget.round.RoundTextView

import unnamed.ConfirmOrderGoodsAdapter
import unnamed.DeviceUtils
import unnamed.LayoutManagers
import unnamed.PriceFormatter
import unnamed.ViewUtils
import unnamed.ViewUtils2
import unnamed.backgroundColor
import unnamed.delegate

class ConfirmOrderGoodsView@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Set by bindData; until then every click callback and the payment channel report are silently
     * skipped.
     */
    private var listener: OrderActionListener? = null

    /**
     * Holds the products of the currently chosen delivery mode, replaced on each
     * updateDeliveryState call.
     */
    private var expressGoodsAdapter: ConfirmOrderGoodsAdapter
    private var pickGoodsAdapter: ConfirmOrderGoodsAdapter
    private var productGroup: LogisticsProductGroupDTO? = null

    /**
     * Starts true, so the first bindData renders the self-pick variant until the user taps the
     * first delivery type.
     */
    private var selfPickMode: Boolean = true

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_confirm_order_goods, this)


        expressGoodsAdapter = ConfirmOrderGoodsAdapter()
        pickGoodsAdapter = ConfirmOrderGoodsAdapter()

        findViewById<RecyclerView>(R.id.mExpressGoodsListView).apply {
            isNestedScrollingEnabled = false
            layoutManager = LayoutManagers.createVerticalListLayoutManager(context)
            adapter = expressGoodsAdapter
        }

        findViewById<RecyclerView>(R.id.mPickGoodsListView).apply {
            isNestedScrollingEnabled = false
            layoutManager = LayoutManagers.createVerticalListLayoutManager(context)
            adapter = pickGoodsAdapter
        }


        findViewById<FrameLayout>(R.id.deliveryTypeLayout1).setOnClickListener {
            selfPickMode = false
            updateDeliveryState()
        }


        // Self pickup needs no address, so the address tip and error are hidden along with the
        // address block.
        findViewById<FrameLayout>(R.id.deliveryTypeLayout2).setOnClickListener {
            selfPickMode = true
            updateDeliveryState()
                setReceiveAddressTipShow(false)
                setAddressErrorTvShow(false)
        }

        //选择送货地址
        findViewById<ConstraintLayout>(R.id.addressLayout).setOnClickListener {
            listener?.onAddressClicked()
        }

        findViewById<LinearLayout>(R.id.deliveryFreeLayout).setOnClickListener {
            listener?.onDeliveryFreeClicked()
        }
    }

    /**
     * Adds the top offsets of the delivery and address layouts, using 0 for any view not found;
     * for example, tops of 200 and 40 give 240.
     */
    fun getAddressTopLocation():Int{
        val y=findViewById<RoundLinearLayout>(R.id.deliveryLayout)?.top?:0
        return y+(findViewById<ConstraintLayout>(R.id.addressLayout)?.top ?:0)
    }

    /**
     * Collects the productId of every order item in the list the current mode shows, so the result
     * changes when the mode is switched.
     */
    fun getItemId(): ArrayList<String>{
        val l = arrayListOf<String>()
        expressGoodsAdapter.data.forEach {
            it.orderItems.forEach {
                l.add(it.productId)
            }
        }
        return l
    }

    fun getPaymentAmount(): String {
        // Without bound data the amount is "0"; otherwise the mode picks between the self-pick and
        // express totals.
        val d= productGroup?:return "0"
        return if(selfPickMode) d.chooseSelfPickPaymentAmount else d.chooseExpressPaymentAmount
    }

    fun updateDeliveryState() {
        // Does nothing until bindData has supplied a group, which is why bindData calls this after
        // storing it.
        val d= productGroup?:return
        val deliveryAmountStr= when{
            selfPickMode -> {
                // Highlighting tv1 first and tv2 second turns tv2 green, marking self pickup as
                // the active choice.
                expressGoodsAdapter.setList(d.chooseSelfPickProducts)
                highlightDeliveryType(findViewById(R.id.deliveryTypeTv1),findViewById(R.id.deliveryTypeTv2))
                val amountStr = String.format(DeviceUtils.getString(R.string.sailors_shop_confirm_order_goods_delivery_amount),

                    PriceFormatter.format(d.chooseSelfPickFreightInfo?.freightFeeConvert))

                //取消选中的支付渠道
                d.chooseSelfPickPayChannels?.forEach {
                    it.expanded=false
                    it.subChannels?.forEach {
                        it.check=false
                    }
                }

                // The last argument is 1 for self pickup and 2 for express, telling the listener
                // which mode these channels and this freight belong to.
                listener?.onPayChannelsChanged(d.chooseSelfPickPayChannels,d.chooseSelfPickFreightInfo,1)
                amountStr
            }
            else->{
                // The express value is wrapped as a single-element list, unlike the self-pick
                // products, which are passed as a list.
                expressGoodsAdapter.setList(listOf(d.chooseExpressProducts))
                highlightDeliveryType(findViewById(R.id.deliveryTypeTv2),findViewById(R.id.deliveryTypeTv1))
                val amountStr = String.format(DeviceUtils.getString(R.string.sailors_shop_confirm_order_goods_delivery_amount),

                    PriceFormatter.format(d.chooseExpressFreightInfo?.freightFeeConvert))

                //取消选中的支付渠道
                d.chooseExpressPayChannels?.forEach {
                    it.expanded=false
                    it.subChannels?.forEach {
                        it.check=false
                    }
                }

                listener?.onPayChannelsChanged(d.chooseExpressPayChannels,d.chooseExpressFreightInfo,2)
                amountStr
            }
        }

        findViewById<TextView>(R.id.deliveryAmountTv)?.text=deliveryAmountStr

        //显示或隐藏地址
        ViewUtils2.setVisible(findViewById<ConstraintLayout>(R.id.addressLayout), !selfPickMode)

    }

    fun showAddress(info: AddressInfo?) {
        // A null address leaves the current text unchanged. Otherwise the address is shown in the
        // normal text color, and name and phone are joined by two spaces.
        info?:return
        findViewById<TextView>(R.id.deliveryAddressTv)?.apply {
            this.setTextColor(DeviceUtils.getColor(R.color.text_333333))
            text =info.showAddr
        }

        val name=info.receiveName+"  "+info.receivePhone
        findViewById<TextView>(R.id.deliveryInfoTv)?.apply {
            text=name
            ViewUtils.makeVisible(this)
        }
        findViewById<TextView>(R.id.tvReceiveAddressTip)?.apply {
            ViewUtils.makeGone(this)
        }

    }

    /**
     * Showing the tip always hides the address error, so the two never appear together through
     * this call.
     */
    fun setReceiveAddressTipShow(isShow:Boolean){
        ViewUtils2.setVisible(findViewById<TextView>(R.id.tvReceiveAddressTip), isShow)
        if (isShow){
            setAddressErrorTvShow(false)
        }
    }
    //订单信息
    fun bindData(d: LogisticsProductGroupDTO?, listener: OrderActionListener) {
        // The listener and group are stored before the null check, so binding null clears the
        // group and makes getPaymentAmount return "0".
        this.listener=listener
        productGroup=d
        d?:return

        updateDeliveryState()

        //提货物品
        (if(d.chooseSelfPickProducts!=null &&
            d.chooseSelfPickProducts.isNotEmpty() &&
            d.chooseExpressProducts!=null
        ) true else false).let {
            ViewUtils2.setVisible(findViewById<LinearLayout>(R.id.pickLayout1), it)
        }

        pickGoodsAdapter.setList(d.selfPickProducts)

        (if(d.selfPickProducts!=null && d.selfPickProducts.isNotEmpty()) true else false).let {
            ViewUtils2.setVisible(findViewById<LinearLayout>(R.id.pickLayout2), it)
        }


        findViewById<TextView>(R.id.totalAmountTv1).text=PriceFormatter.format(d.pickAndExpressProductAmount)
        findViewById<TextView>(R.id.totalAmountTv2).text=PriceFormatter.format(d.pickProductAmount)
    }

    /**
     * view1 gets the grey background and view2 the green one, so callers pass the label to dim
     * first.
     */
    fun highlightDeliveryType(view1: RoundTextView, view2: RoundTextView) {
        view1.delegate.backgroundColor = DeviceUtils.getColor(R.color.color_CCCCCC)
        view2.delegate.backgroundColor = DeviceUtils.getColor(R.color.color_90C320)
    }

    fun showWarning(warnText:String?,isShow:Boolean){
        // The text is set even when isShow is false; the flag affects only the visibility of the
        // delivery-fee row.
        findViewById<TextView>(R.id.warnTv)?.text=warnText
        ViewUtils2.setVisible(findViewById<LinearLayout>(R.id.deliveryFreeLayout),isShow)
    }
    fun setAddressErrorTvShow(isShow:Boolean){
        ViewUtils2.setVisible(findViewById<TextView>(R.id.addressErrorTv),isShow)
    }

    /**
     * Implemented by the host screen to handle address selection, the delivery-fee row, and
     * payment channel resets after each mode change.
     */
    interface OrderActionListener {
        //选择地址
        fun onAddressClicked()

        fun onDeliveryFreeClicked()

        fun onPayChannelsChanged(payChannels: List<PayChannels>?,
                                 freightInfo: FreightInfo?, type:Int)

    }

}
