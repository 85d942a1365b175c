/*
 * Shows one order's items and details for after-sales service, and starts a refund for a chosen
 * item. onViewCreated reads the orderId that newInstance stored in the arguments and loads the
 * order through OrderService. It fills the item list and labels, then keeps the loaded OrderInfo
 * in a local that the click handlers capture. Item clicks keep at most one item selected. The out
 * button opens a choice dialog and pushes RefundInfoFragment with a bundle built from the loaded
 * order. Until the load succeeds, that bundle gets null order fields.
 */
package unnamed

import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.OrderInfo
import com.bravovel.freshstore.bean.OrderItemValue
import kotlinx.android.synthetic.main.customerservicefragment.*
import unnamed.ConfirmDialog as PayChannelDialog
import unnamed.DateFormatter.formatWithPattern

class CustomerServiceFragment : BaseFragment() {

    companion object {
        /**
         * The id goes into the arguments under "orderId", the key onViewCreated reads back; a null
         * id is stored as null.
         */
        fun newInstance(orderId: String?): CustomerServiceFragment {
            val f = CustomerServiceFragment()
            val args = Bundle()
            args.putString("orderId", orderId)
            f.arguments = args
            return f
        }

        /** The same as newInstance(orderId). */
        fun create(orderId: String?): CustomerServiceFragment = newInstance(orderId)

        /**
         * Same result as newInstance(orderId).
         */
        fun createWithOrderId(orderId: String?): CustomerServiceFragment = newInstance(orderId)
    }

    /**
     * Only the starting data given to the adapter; the handlers below read mAdapter.data, which
     * setNewData fills after loading.
     */
    val orderItems = ArrayList<OrderItemValue>()

    override fun getLayoutId(): Int = R.layout.customerservicefragment

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        val orderId = arguments?.getString("orderId")

        mRecyclerView.layoutManager = LinearLayoutManager(_mActivity)
        val mAdapter = OrderItemAdapter(orderItems)
        mRecyclerView.adapter = mAdapter
        // Stays null until the success callback runs; the refund dialog listener reads it at click
        // time, not when it is created.
        var dataInfoValue: OrderInfo? = null
        val map = ArrayMap<String, String?>()
        map["orderId"] = orderId
        // The error callback is empty, so a failed load leaves the list empty and the labels
        // unset, with no message.
        compositeDisposable.subscribeCall(
            Servicer.service<OrderService>().getOrderInfo(
                params = map
            ),
            { baseBean ->
                dataInfoValue = baseBean.dataInfo
                mAdapter.setNewData(dataInfoValue?.orderItemList)
                lfv_order?.setRightTextValue(baseBean.dataInfo?.orderNo)
                // Both times use the pattern dd-MM-yyyy HH:mm:ss; lfv_creatTime shows paymentTime,
                // not a creation time.
                lfv_orderTime?.setRightTextValue(formatWithPattern(baseBean.dataInfo?.postTime,"dd-MM-yyyy HH:mm:ss"))
                lfv_creatTime?.setRightTextValue(formatWithPattern(baseBean.dataInfo?.paymentTime,"dd-MM-yyyy HH:mm:ss"))

                // "1" and "2" get their own labels; "0", any other value and a null payType all
                // fall back to "COD".
                when(baseBean.dataInfo?.payType){
                    "0"->{
                        lfv_type.setRightTextValue("COD")
                    }
                    "1"->{
                        lfv_type.setRightTextValue("支付宝")
                    }
                     "2"->{
                         lfv_type.setRightTextValue("微信")
                    }
                    else->{
                        lfv_type.setRightTextValue("COD")
                    }
                }
            },
            {
            }
        )

        // only one item can be selected at a time, and refunded items cannot be selected
        mAdapter.setOnItemChildClickListener{_, _, position ->
            mAdapter.data.forEachIndexed { index, orderItemValue ->
                if (position == index && !mAdapter.data[position].isRefund) {
                    // Toggles only the tapped item and clears all others. For example, with items
                    // [a, b, c] and c selected, tapping b gives b selected and a, c cleared.
                    // Tapping a refunded item clears every selection.
                    mAdapter.data[position].select = !mAdapter.data[position].select
                } else {
                    orderItemValue.select = false
                }
            }
            mAdapter.notifyDataSetChanged()
        }

        // Whole-row taps use the same single-selection rule as child-view taps.
        mAdapter.setOnItemClickListener{_, _, position ->
            mAdapter.data.forEachIndexed { index, orderItemValue ->
                if (position == index && !mAdapter.data[position].isRefund) {
                    mAdapter.data[position].select = !mAdapter.data[position].select
                } else {
                    orderItemValue.select = false
                }
            }
            mAdapter.notifyDataSetChanged()
        }

        mb_out.setOnClickListener {
            val orderItemIds = ArrayList<String>()
            orderItemIds.clear()
            mAdapter.data.forEach {
                if (it.select) {
                    orderItemIds.add(it.id)
                }
            }

            // The handlers allow at most one selected item, and only orderItemIds[0] is sent on.
            if (orderItemIds.size >= 1) {
                val dialog =
                    PayChannelDialog(_mActivity, "退款", "退货退款")
                dialog.show()
                PayChannelDialog.setListener(dialog, object : OnItemSelectListener {
                    override fun onPayTypeSelected(selectedPosition: Int) {
                        val b = Bundle()
                        b.putString("orderNo", dataInfoValue?.orderNo)
                        b.putString("orderId", dataInfoValue?.orderId)
                        b.putString("buyerPhone", dataInfoValue?.buyerPhone)
                        b.putString("refundAmount", dataInfoValue?.productAmount)
                        // The refund order type is always "20", whichever option is picked.
                        b.putString("refundOrderType", "20")
                        b.putString("orderItemIds", orderItemIds[0])
                        // Option 0 maps to refundType "10"; any other position maps to "20".
                        b.putString("refundType", if(selectedPosition == 0){ "10" }else{"20"})
                        // The refund page is pushed first and the dialog is dismissed after it.
                        start(RefundInfoFragment.newInstance(b))
                        dialog.dismiss()
                    }
                })
            } else {
                // Shown when no item is selected; no dialog opens.
                ToastHelper.showToast(_mActivity,"请选择需要售后的商品")
            }
        }
    }
}
