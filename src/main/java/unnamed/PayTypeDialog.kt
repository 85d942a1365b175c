/*
 * Shows a non-cancelable payment-method picker for one order, built from a PayInfo that has a
 * primary list of choices and a second list of other methods that can be shown or hidden.
 * newInstance stores the PayInfo and order id, and initView later uses them to fill both adapters,
 * start an expiry countdown and wire the clicks. One item stays checked across both lists, because
 * each tap clears every item's isCheck before marking the tapped one. After the first layout,
 * PreDrawSizeListener copies the measured root size into the dialog window, and each later toggle
 * adds or removes 40dp from that height. Confirm and close go to a PayTypeClickListener, and
 * opening, taps and dismissal are tracked in SensorsData analytics.
 */
package unnamed

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.ChoosePayType
import com.bravovel.freshstore.bean.PayInfo
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI

import org.json.JSONObject
import io.reactivex.disposables.CompositeDisposable
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PayTypeDialog : BaseDialogFragment2() {

    /**
     * Both sizes stay zero until PreDrawSizeListener measures the root; while they are zero,
     * getDialogWidth and getDialogHeight fall back to WRAP_CONTENT and MATCH_PARENT.
     */
    private var dialogHeight: Int = 0
    private var dialogWidth: Int = 0
    private var disposables: CompositeDisposable? = null
    private var moreIcon: ImageView? = null
    private var otherPayList: RecyclerView? = null
    private var payInfo: PayInfo? = null
    private var orderId: String? = null
    /**
     * When true, the other-methods list is visible and the fold arrow is shown.
     */
    private var isFolded = false
    private val choosePayAdapter = PayTypeAdapter()
    private val otherPayAdapter = PayTypeAdapter()
    /**
     * This is the item last tapped in either list; confirm does nothing while it is null.
     */
    private var selectedPayType: ChoosePayType? = null
    private var payTypeClickListener: PayTypeClickListener? = null
    /**
     * onDismiss subtracts this from the close time to report stay_duration in milliseconds.
     */
    private var openTimeMillis: Long = 0

    override fun getLayoutId(): Int = R.layout.dialog_pay_type

    override fun getTheme(): Int = R.style.dialog

    override fun isDialogCancelable(): Boolean = false

    override fun isCanceledOnTouchOutside(): Boolean = false

    override fun getDialogWidth(): Int = if (dialogWidth == 0) ViewGroup.LayoutParams.WRAP_CONTENT else dialogWidth

    override fun getDialogHeight(): Int = if (dialogHeight == 0) ViewGroup.LayoutParams.MATCH_PARENT else dialogHeight


    companion object {
        /**
         * Both values are written straight into fields that initView reads; a null payInfo leaves
         * both lists empty and starts no countdown.
         */
        fun newInstance(payInfo: PayInfo?, orderId: String?): PayTypeDialog {
            val dialog = PayTypeDialog().apply {
                this.payInfo = payInfo
                this.orderId = orderId
            }
            return dialog
        }
    }

    override fun initView(contentView: View) {
        super.initView(contentView)

        // Only the first other pay type decides the starting state; a null or empty list gives
        // false, so the other list starts hidden.
        val type = payInfo?.otherPayType?.getOrNull(0)
        isFolded = type?.isOpen ?: false


        SensorsDataAPI.sharedInstance().track("orderPayEnterPageView");
        openTimeMillis = System.currentTimeMillis()


        disposables = CompositeDisposable()

        val rootLayout = contentView.findViewById<View>(R.id.rootLayout)
        val orderStateHintTv = contentView.findViewById<TextView>(R.id.orderStateHintTv)
        val payTypeList1 = contentView.findViewById<RecyclerView>(R.id.payTypeList1)
        otherPayList = contentView.findViewById(R.id.payTypeList2)
        moreIcon = contentView.findViewById(R.id.moreIv)
        val closeIv = contentView.findViewById<View>(R.id.closeIv)

        closeIv.setOnClickListener {
            payTypeClickListener?.onClose()
            dismiss()
        }

        // The size is read on the first pre-draw because measured dimensions are still zero before
        // layout.
        val preDrawListener = PreDrawSizeListener(rootLayout, this)
        val observer = rootLayout.viewTreeObserver
        observer?.addOnPreDrawListener(preDrawListener);


        moreIcon?.setOnClickListener {
            isFolded = !isFolded
            updateFoldState()
            val params = JSONObject()
            params.put("fold_status", if (isFolded) 1 else 0)
            SensorsDataAPI.sharedInstance().track("codFoldClick", params)
        }

        payTypeList1.layoutManager = LayoutManagers.createVerticalListLayoutManager(context)
        otherPayList?.layoutManager = LayoutManagers.createVerticalListLayoutManager(context)

        payTypeList1.adapter = choosePayAdapter
        otherPayList?.adapter = otherPayAdapter

        // 设置点击监听
        choosePayAdapter.setOnItemClickListener { _, _, position ->
            clearCheckedStates(choosePayAdapter)
            // Both lists are cleared, not just the tapped one, so exactly one item across the two
            // lists ends up checked.
            clearCheckedStates(otherPayAdapter)

            val payType = choosePayAdapter.getItem(position)
            payType?.isCheck = true
            if (payType != null) {
                val params = JSONObject()
                params.put("pay_method", payType.payType)
                params.put("order_id", orderId)
                SensorsDataAPI.sharedInstance().track("payMethodClick", params)
            }
            selectedPayType = payType
            // Both adapters are redrawn because the previously checked item may sit in the other
            // list.
            choosePayAdapter.notifyDataSetChanged()
            otherPayAdapter.notifyDataSetChanged()
        }

        // This handler mirrors the one above but serves the other-methods list.
        otherPayAdapter.setOnItemClickListener { _, _, position ->
            clearCheckedStates(choosePayAdapter)
            clearCheckedStates(otherPayAdapter)

            val payType = otherPayAdapter.getItem(position)
            payType?.isCheck = true
            if (payType != null) {
                val params = JSONObject()
                params.put("pay_method", payType.payType)
                params.put("order_id", orderId)
                SensorsDataAPI.sharedInstance().track("payMethodClick", params)
            }
            selectedPayType = payType
            choosePayAdapter.notifyDataSetChanged()
            otherPayAdapter.notifyDataSetChanged()
        }

        // 确认按钮点击事件
        contentView.findViewById<View>(R.id.affirmButton).setOnClickListener {
            // Nothing happens until an item has been tapped, and the dialog stays open after
            // confirming.
            selectedPayType?.let { payType ->
                payTypeClickListener?.onConfirm(payType)
            }
        }


        payInfo?.let { data ->
            data.choosePayType?.let {
                choosePayAdapter.setData(it)
            }
            data.otherPayType?.let {
                otherPayAdapter.setData(it)
            }
            ViewUtils.setVisible(contentView.findViewById(R.id.onlinePayLayout), !data.choosePayType.isNullOrEmpty())
            ViewUtils.setVisible(contentView.findViewById(R.id.morePayLayout), !data.otherPayType.isNullOrEmpty())

            // orderExpireMillis / 1000 is passed on, so 900000 ms becomes 900. Each positive
            // emitted value is formatted as minutes and seconds and highlighted in the hint. A
            // value of zero or less shows the closed text, toasts and dismisses, and the disposal
            // in onDismiss stops any further ticks.
            disposables?.add(ObservableFactory.interval(data.orderExpireMillis / 1000).subscribe {
                if (it > 0) {
                    val time = TimeFormatter.formatMinutesSeconds(it)
                    val hint = String.format(getString(R.string.sailors_shop_order_pay_time), time)
                    val spanString =
                        hint.highlightSpans(arrayOf(time), color = R.color.colorAccent)
                    orderStateHintTv?.text = spanString
                } else {
                    orderStateHintTv?.setText(R.string.sailors_shop_order_pay_out_time_close)
                    ToastHelper.show(getString(R.string.sailors_shop_order_pay_out_time_hint))
                    // 支付超时
                    dismiss()
                }
            })
        }

        // The starting visibility and arrow are set directly, not through updateFoldState, so the
        // height is left alone until it has been measured.
        ViewUtils.setVisible(otherPayList, isFolded)
        if (isFolded) {
            moreIcon?.setImageResource(R.drawable.cook_fold_arrow)
        } else {
            moreIcon?.setImageResource(R.drawable.cook_more_arrow)
        }


    }

    private fun clearCheckedStates(adapter: PayTypeAdapter) {
        adapter.data.forEach {
            it.isCheck = false
        }
    }

    /**
     * Each toggle is paired: showing the list adds 40dp to the measured height and hiding it
     * subtracts the same amount. For example, 600px at density 2 becomes 680px, then returns to
     * 600px.
     */
    private fun updateFoldState() {

        if (isFolded) {
            moreIcon?.setImageResource(R.drawable.cook_fold_arrow)
            dialogHeight += DensityUtils.dpToPx(40f)
        } else {
            moreIcon?.setImageResource(R.drawable.cook_more_arrow)
            dialogHeight -= DensityUtils.dpToPx(40f)
        }
        dialog?.window?.setLayout(dialogWidth, dialogHeight)

        ViewUtils.setVisible(otherPayList, isFolded)
    }

    /**
     * The countdown is disposed first so it cannot fire after the dialog is gone. The end event
     * then records the open time, the close time and their difference.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        disposables?.dispose()

        val endMillis = System.currentTimeMillis()
        val params = JSONObject()
        params.put("start_time", openTimeMillis)
        params.put("end_time", endMillis)
        params.put("stay_duration", endMillis - openTimeMillis)
        SensorsDataAPI.sharedInstance().track("orderPayEndPageView", params)
    }

    fun setOnPayTypeClickListener(listener: PayTypeClickListener) {
        payTypeClickListener = listener
    }

    interface PayTypeClickListener {
        fun onConfirm(payType: ChoosePayType)
        fun onClose()
    }


    /**
     * It removes itself on its first call, so sizing happens only once; returning true lets that
     * frame draw.
     */
    class PreDrawSizeListener(private val view: View, private val payTypeDialog: PayTypeDialog) :
        ViewTreeObserver.OnPreDrawListener {

        override fun onPreDraw(): Boolean {
            view.viewTreeObserver.removeOnPreDrawListener(this)
            payTypeDialog.dialogHeight = view.measuredHeight
            payTypeDialog.dialogWidth = view.measuredWidth
            payTypeDialog.dialog?.window?.setLayout(payTypeDialog.dialogWidth, payTypeDialog.dialogHeight)
            return true
        }
    }

    /**
     * Every row is forced to 40dp, and its icon follows isCheck, so changing isCheck and then
     * calling notifyDataSetChanged redraws the selection.
     */
    inner class PayTypeAdapter : BaseAdapter2<ChoosePayType, BaseViewHolder>(R.layout.holder_item_pay_type) {
        override fun convert(helper: BaseViewHolder, item: ChoosePayType?) {
            val rootLayout = helper.getView<LinearLayout>(R.id.rootLayout)
            val layoutParams = rootLayout.layoutParams
            layoutParams.height = DensityUtils.dpToPx(40f)
            helper.setText(R.id.typeTv, item?.payTypeStr)
                .setImageResource(
                    R.id.typeCheckIv,
                    if (item?.isCheck == true) R.drawable.app_ic_check_yes else R.drawable.app_ic_check_no
                )
        }
    }

}
