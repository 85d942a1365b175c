/*
 * Shows a full-screen dialog that fills an invite panel from an optional PopupMessage, lists its
 * steps and reports how long it stayed open. initView records the open time, inflates the invite
 * content into contentFrameLayout, wires the invite and close buttons and starts a pulsing
 * animation on the invite button. Each button calls trackInvite with a 1 or 0 flag before
 * dismissing, so openTimeMillis must already be set by initView.
 */
package unnamed

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bravovel.freshstore.R
import com.bravovel.freshstore.lib.base.entities.PopupMessage
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject

class InviteDialogFragment : BaseDialogFragment2() {

    companion object Factory {
        /**
         * Stores the optional message on the new instance; initView reads it when the view is
         * built.
         */
        fun newInstance(message: PopupMessage? = null) = InviteDialogFragment().apply {
            popupMessage = message
        }
    }

    private var popupMessage :PopupMessage? = null
    /**
     * Set in initView; trackInvite measures start, end and stay duration from it, so before
     * initView it is 0.
     */
    private var openTimeMillis = 0L

    override fun getLayoutId() = R.layout.dialog_order_success

    /**
     * Holds the step strings; trackInvite serializes its data as gifts_list, so it reports
     * whatever steps were last set.
     */
    private val mAdapter = InviteStepAdapter()

    override fun getDialogWidth() = ScreenUtils.getScreenWidth()
    override fun getDialogHeight() = ScreenUtils.getScreenHeight()

    override fun getTheme() = R.style.dialog

    override fun initView(view: View) {
        super.initView(view)
        openTimeMillis = System.currentTimeMillis()
        val contentFrameLayout = view.findViewById<FrameLayout>(R.id.contentFrameLayout)
        // With contentFrameLayout as root the layout is attached to it and the root is returned,
        // which is why the button and list are looked up through inviteView.
        val inviteView = layoutInflater.inflate(R.layout.include_dialog_invite_home, contentFrameLayout)
        val inviteButton = inviteView.findViewById<TextView>(R.id.inviteButton)
        inviteButton.setOnClickListener {
            val properties = JSONObject().apply {
                put("button_type", 3)
                put("phone_number", LoginChecker.getPhone())
            }
            SensorsDataAPI.sharedInstance().track("homePopupInviteButtonClick", properties)
            HomeLayoutJumper.jumpToH5(6,"1", 4,"&look=1")
            trackInvite(1)
            dismiss()
        }
        view.findViewById<View>(R.id.closeIv).setOnClickListener {
            HomePopupController.trackClick(3)
            trackInvite(0)
            dismiss()
        }
        val recyclerView = inviteView.findViewById<RecyclerView>(R.id.mRecyclerView)
        recyclerView.layoutManager = LayoutManagers.createVerticalListLayoutManager(recyclerView.context)
        recyclerView.adapter = mAdapter
        // With no message, the step list stays empty and the layout's own texts remain.
        popupMessage?.let {popupMessage->
            popupMessage.logoImage.takeIf { it.isNotEmpty() }?.let {
                view.findViewById<ImageView>(R.id.giftIv).loadRoundedImage(popupMessage.logoImage)
            }
            inviteButton.text = popupMessage.buttonTitle.orDefault(getString(R.string.invite_info_hint4))
            view.findViewById<TextView>(R.id.titleTv).text = popupMessage.mainTitle
            inviteView.findViewById<TextView>(R.id.infoTv).text = popupMessage.viceTitle
            inviteView.findViewById<TextView>(R.id.moneyTv).text = popupMessage.mainTitle2
            mAdapter.setList(popupMessage.stepList)
        }
        // 启动脉冲动画
        startPulseAnimation(inviteButton)
    }

    fun trackInvite(inviteButtonClick: Int) {
        val properties = JSONObject().apply {
            put("invite_now", inviteButtonClick)
            put("start_time", openTimeMillis)
            put("end_time", System.currentTimeMillis())
            // Reads the clock a second time, so stay_duration can differ slightly from end_time
            // minus start_time.
            put("stay_duration", System.currentTimeMillis() - openTimeMillis)
            put("gifts_list", JsonUtils.toJson2(mAdapter.data))
        }
        SensorsDataAPI.sharedInstance().track("invitePopupProgress", properties)
    }

    fun startPulseAnimation(view: View) {
        // Keyframes 1.0, 0.8, 0.8, 1.0 shrink the button to 80%, hold, then restore it; with
        // linear timing each of the three steps takes about 167 ms of the 500 ms cycle.
        val scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.8f, 0.8f, 1.0f)
        val scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.8f, 0.8f, 1.0f)
        // Both repeat forever, and nothing in this class stops the set.
        scaleXAnimator.repeatCount = ValueAnimator.INFINITE
        scaleYAnimator.repeatCount = ValueAnimator.INFINITE
        val animatorSet = AnimatorSet().apply {
            // Setting the duration on the set applies 500 ms to both child animators.
            duration = 500
            interpolator = LinearInterpolator()
            play(scaleXAnimator).with(scaleYAnimator)
        }
        animatorSet.start()
    }

    inner class InviteStepAdapter: BaseAdapter2<String, BaseViewHolder>(R.layout.holder_item_invite_step){
        override fun convert(
            helper: BaseViewHolder,
            item: String?
        ) {
            // line1 is gone only at position 0, and line2 only at the last position. numberTv is
            // 1-based, so position 0 shows "1".
            helper.setGone(R.id.line1, helper.adapterPosition==0)
            helper.setGone(R.id.line2, helper.adapterPosition==data.size-1)
            helper.setText(R.id.numberTv, (helper.adapterPosition+1).toString())
            helper.setText(R.id.contentTv, item)
        }
    }

}
