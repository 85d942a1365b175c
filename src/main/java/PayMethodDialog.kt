/*
 * A screen-width dialog that lists payment channels and counts down the time left to pay. It lets
 * the user pick a sub-channel and passes the chosen one to a callback. newInstance fills the
 * channels, order id and remaining milliseconds as plain fields, and setOnConfirmClick sets the
 * callback before the dialog is shown. onViewCreated binds the list and measures the root layout
 * once to fix the window size. It then starts the countdown, and dismiss stops that countdown.
 * Confirming requires a selection; it then dismisses first and calls the callback with that
 * channel.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.PayChannels
import com.bravovel.freshstore.bean.SubChannels
import com.bravovel.freshstore.widget.MaxHeightRecyclerView
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import io.reactivex.disposables.Disposable
import org.json.JSONObject
import com.blankj.utilcode.util.ScreenUtils

/**
 * Desc:支付方式
 *
 */
class PayMethodDialog : ShareDialogFragment() {

    private var payChannels: List<PayChannels>? = null
    private var orderId: String? = null
    private var timeMillis: Long = 0
    private var selectedChannel: SubChannels? = null
    private var countdownDisposable: Disposable? = null

    /**
     * Does nothing by default, so confirming without setOnConfirmClick just closes the dialog.
     */
    private var onConfirmClick: (SubChannels) -> Unit = {}

    override fun getLayoutId() = R.layout.dialog_repay

    override fun resolveWidth(): Int = ScreenUtils.getScreenWidth()

    override fun resolveHeight(): Int {
        // Returns WRAP_CONTENT until the first pre-draw has stored a measured height, then that
        // height.
        return if (dialogHeight == 0) ViewGroup.LayoutParams.WRAP_CONTENT else dialogHeight
    }

    override fun getTheme() = R.style.dialog

    override fun onViewCreated(view: View) {
        // Every channel is marked expanded before the list is bound.
        payChannels?.forEach {
            it.expanded = true
        }
        val adapter = PayChannelAdapter()
        view.findViewById<MaxHeightRecyclerView>(R.id.rvMethod)?.apply {
            // Caps the list at 60% of the screen height; for example, a 2000 px screen gives 1200
            // px.
            setMaxHeight((ScreenUtils.getScreenHeight() * 0.6).toInt())
            layoutManager = LayoutManagers.createVerticalListLayoutManager(context)
            this.adapter = adapter
        }
        adapter.setList(payChannels)
        // Records the choice for the confirm button and sends a tracking event with its
        // paymentMethod, which may be null.
        adapter.setOnChannelSelectedListener { channel ->
            selectedChannel = channel
            val properties = JSONObject()
            properties.put("pay_method", channel?.paymentMethod)
            SensorsDataAPI.sharedInstance().track("payMethodRadioBtnClick", properties)
        }

        val rootLayout = view.findViewById<View>(R.id.rootLayout)
        // Runs once: it removes itself, then resizes the window to the root's measured width and
        // height. Returning true lets the frame draw.
        rootLayout.viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                rootLayout.viewTreeObserver.removeOnPreDrawListener(this)
                dialogHeight = rootLayout.measuredHeight
                val width = rootLayout.measuredWidth
                dialog?.window?.setLayout(width,dialogHeight )
                return true
            }
        })


        // Counts down in whole seconds; for example, 90500 ms gives 90. Positive ticks update the
        // min:sec label. Once a tick is 0 or less, a timeout toast is shown and the dialog is
        // dismissed.
        countdownDisposable = RxTimer.countdown(timeMillis / 1000)
            .subscribe {
                if (it > 0) {
                    val timeText = DateFormatter.format_min_sec(it)
                    view.findViewById<TextView>(R.id.tvTime)?.text = timeText
                } else {
                    ToastHelper.showToast(context?.getString(R.string.sailors_shop_order_pay_out_time_hint))
                    dismiss()
                }
            }

        //关闭
        view.findViewById<View>(R.id.ivClose)?.setOnClickListener { dismiss() }
        //取消
        view.findViewById<View>(R.id.tvCancel)?.setOnClickListener { dismiss() }
        //确定
        view.findViewById<View>(R.id.tvConfirm)?.setOnClickListener {
            // Without a selection, it shows a toast and the dialog stays open.
            if (selectedChannel == null) {
                ToastHelper.showToast(context?.getString(R.string.confirm_order_please_choose_the_pay_method))
                return@setOnClickListener
            }
            // Dismissing first disposes the countdown, so the timeout toast cannot appear after a
            // confirmed choice.
            dismiss()
            onConfirmClick(selectedChannel!!)
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Close, cancel, confirm and timeout all pass through here, so every exit stops the timer.
        countdownDisposable?.dispose()
    }

    /**
     * Returns this, so it can be chained after newInstance.
     */
    fun setOnConfirmClick(onConfirmClick: (SubChannels) -> Unit):PayMethodDialog{
        this.onConfirmClick = onConfirmClick
        return this
    }
    /**
     * Stays 0 until the pre-draw listener stores the measured root height.
     */
    private var dialogHeight = 0
    companion object {
        /**
         * timeMills is in milliseconds; onViewCreated divides it by 1000 for the countdown.
         */
        fun newInstance(
            payChannels: List<PayChannels>?,
            orderId: String?,
            timeMills: Long
        ): PayMethodDialog {
            val fragment = PayMethodDialog()
            fragment.payChannels = payChannels
            fragment.orderId = orderId
            fragment.timeMillis = timeMills
            return fragment
        }
    }
}
