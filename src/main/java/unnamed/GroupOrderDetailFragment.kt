/*
 * Shows the details of one group order. Its arguments give the order number, pick number and
 * refund flag, and the product list is set up with an empty adapter. It then requests the detail
 * on the io scheduler and fills the status, times, phone and price views on the main thread. The
 * subscription goes into compositeDisposable, and orderItems is the list the adapter shows until a
 * non-empty response replaces it. The copy and call views route through onClick, but
 * tv_copy_phone's listener is then replaced by the onCopyOrderNoClick lambda, since a View keeps
 * only one click listener.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.Response as BaseBean
import com.bravovel.freshstore.bean.GroupOrderDetail
import com.bravovel.freshstore.bean.GroupOrderDetailItem
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import kotlinx.android.synthetic.main.grouporderdetailfragment.*
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers as BackgroundSchedulers
import io.reactivex.android.schedulers.AndroidSchedulers as MainThreadSchedulers
import unnamed.ApiClient as RetrofitManager
import unnamed.ToastHelper as ToastUtils2
import unnamed.FreightTipDialog as FreightTipDialogFragment

class GroupOrderDetailFragment : BaseFragment(), View.OnClickListener {

    var orderNo: String? = ""
    var pickNo: String? = ""
    var refund = false
    var orderItems = arrayListOf<GroupOrderDetailItem>()
    var orderAdapter: GroupOrderDetailAdapter?=null

    companion object {
        /**
         * The three bundle keys must match the ones initView reads back.
         */
        fun newInstance(orderId: String?, pickNo: String?, refund: Boolean): GroupOrderDetailFragment {
            val args = Bundle()
            args.putString("orderNo", orderId)
            args.putString("pickNo", pickNo)
            args.putBoolean("refund", refund)
            val fragment =
                GroupOrderDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.grouporderdetailfragment
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Missing arguments fall back to empty strings and false, so the request is still sent
        // with those values.
        orderNo = arguments?.getString("orderNo")?:""
        pickNo = arguments?.getString("pickNo")?:""
        refund = arguments?.getBoolean("refund",false)?:false

        product_list.isNestedScrollingEnabled = false
        // Fixed size lets RecyclerView skip re-measuring itself when adapter contents change.
        product_list.setHasFixedSize(true)
        product_list.layoutManager = LinearLayoutManager(context)
        // The adapter starts on the empty orderItems list and gets the real items later through
        // setList.
        orderAdapter=GroupOrderDetailAdapter(orderItems)
        product_list.adapter = orderAdapter

        // The request starts only after the adapter is attached, so the success callback always
        // has an adapter to fill.
        loadOrderDetail()
        setOnClickListener(tv_copy_phone,tv_call_phone)
        tv_copy_phone.setOnClickListener {onCopyOrderNoClick(it)}
    }

    @SuppressLint("CheckResult")
    private fun loadOrderDetail(){
        // context!! throws if the fragment is already detached when the request is built.
        RetrofitManager.getInstance().create(GroupOrderApi::class.java)
            .getGroupOrderDetail(orderNo,pickNo,refund).subscribeOn(BackgroundSchedulers.io()).observeOn(MainThreadSchedulers.mainThread())
            .subscribe(object : ResponseObserver<GroupOrderDetail>(context!!) {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }
                override fun onSuccess(baseBean: BaseBean<GroupOrderDetail>) {
                    // Only return code 200000 fills the views. Any other code only shows the
                    // server message.
                    if (baseBean.returnCode == 200000) {
                        baseBean.dataInfo?.let{order->
                            if (order.orderItemList?.isNotEmpty() == true) {
                                    // This cast needs the runtime list to be an ArrayList,
                                    // otherwise it throws ClassCastException.
                                    orderItems= order.orderItemList as ArrayList<GroupOrderDetailItem>
                                    orderAdapter?.setList(orderItems)
                            }
                            updateStatusView(order.orderStatus)
                            tv_order_no.text=order.orderNo
                            tv_order_time.text=DateFormatter.formatDayMonthYear(order.postTime)
                            tv_order_user_phone.text=order.receiverPhone
                            // Date and start time come from deliveryStartTime, and only the time
                            // of deliveryEndTime is used. A start at 09:00 and an end at 11:30
                            // show "<day> 09:00-11:30".
                            tv_detail_received_time.text=DateFormatter.formatWithPattern(order.deliveryStartTime,"dd-MM-yyyy") +" " +DateFormatter.formatWithPattern(order.deliveryStartTime,"HH:mm") + "-" +
                                    DateFormatter.formatWithPattern(order.deliveryEndTime,"HH:mm")
                            tv_product_amount.text= PriceFormatter.formatPrice(order.productAmountConvert?.toDouble().toString())
                            tv_product_discount.text= PriceFormatter.formatPrice(order.discountAmountConvert?.toDouble().toString())
                            // The delivery row appears only when the fee text is non-empty and not
                            // exactly "0", so "0.00" still shows it.
                            if (!TextUtils.isEmpty(order.freightFeeConvert)&&order.freightFeeConvert!="0"){
                                rl_Delivery.visibility=View.VISIBLE
                                tv_product_peisong.text =
                                    PriceFormatter.formatPrice(order.freightFeeConvert?.toDouble().toString())
                                // The tip icon shows only when a fee rule exists, and its click
                                // opens the rule in a child dialog.
                                iv_Delivery?.visibility = if (TextUtils.isEmpty(order.feeRule)) View.GONE else View.VISIBLE
                                iv_Delivery?.setOnClickListener {
                                    FreightTipDialogFragment.newInstance(order.feeRule).show(childFragmentManager,"FreightTipDialogFragment")
                                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                                }
                            } else {
                                rl_Delivery.visibility=View.GONE
                            }
                            tv_product_real_amount.text= PriceFormatter.formatPrice(order.paymentAmountConvert?.toDouble().toString())
                        }
                    } else {
                        showToastIfNotBlank(baseBean.message)
                    }
                }

                override fun onFailure(e: Throwable, errorMsg: String) {
                    showToastIfNotBlank(errorMsg)
                }
            })
    }

    /**
     * Only codes 0, 21, 40 and 70 change the view, and any other status leaves the previous text
     * and colour. The returned string is always empty.
     */
    private fun updateStatusView(orderStatus: Int):String{
        val view=tv_order_status
        when(orderStatus){
            0->{//待确认
                view.text=getString(R.string.sailors_shop_foreman_order_to_be_confirmed)
                view.setTextColor(Color.parseColor("#FF6060"))
            }
            40->{//完成
                view.text=getString(R.string.sailors_shop_common_finished)
                // activity!! throws if the fragment is detached when this runs.
                view.setTextColor(ContextCompat.getColor(activity!!, R.color.all3))
            }
            21->{//配送中
                view.text=getString(R.string.sailors_shop_order_on_delivery_orders)
                view.setTextColor(Color.parseColor("#90C340"))
            }
            70->{//已关闭
                view.text=getString(R.string.sailors_shop_foreman_close)
                view.setTextColor(Color.parseColor("#999999"))
            }
        }
        return ""
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        // Every click is tracked after this when, including ids that match no branch.
        when(v?.id){
            R.id.tv_copy_phone->{
                val cmb = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Nothing is copied when the order number view is still empty, for example before
                // the response arrives.
                if (!TextUtils.isEmpty(tv_order_no.text)) {
                    cmb.setPrimaryClip(ClipData.newPlainText("OrderId", tv_order_no.text))
                    ToastUtils2.showToast(
                        mContext,
                        getString(R.string.sailors_shop_order_copy_order_no_success)
                    )
                }
            }
            R.id.tv_call_phone->{
                // Dials whatever phone text is currently shown, which is empty until the detail
                // loads.
                KeyboardUtils2.callPhone(activity, tv_order_user_phone.text.toString())
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
    @SensorsDataInstrumented
    private fun onCopyOrderNoClick(view: View) {
        val cmb = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (!TextUtils.isEmpty(tv_order_no.text)) {
            cmb.setPrimaryClip(ClipData.newPlainText("OrderId", tv_order_no.text))
            ToastUtils2.showToast(
                mContext,
                getString(R.string.sailors_shop_order_copy_order_no_success)
            )
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

}
