/*
 * Shows a full-screen dialog after an order, with the popup's logo and titles, a three-column grid
 * of reward products and a pulsing invite button. newInstance stores the popup data before
 * display, and setupView reads it once to fill the views. setupView also records shownAt. Closing
 * reports 0 and inviting reports 1 through trackInviteResult, which sends how long the dialog
 * stayed open and the adapter's products.
 */
package unnamed

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Build
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.PopupAfterOrder
import com.bravovel.freshstore.lib.base.entities.ProductData
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI

import org.json.JSONObject
import com.blankj.utilcode.util.ScreenUtils
import unnamed.HomeLayoutJumper as ActionDispatcher
import unnamed.JsonUtils as JsonConverter

class InviteAfterOrderDialog : BaseDialogFragment2() {

    /**
     * The adapter's data is also serialized into the tracking event, so it must hold the products
     * that were shown.
     */
    private val mAdapter = OrderGiftAdapter()
    private var popupData: PopupAfterOrder? = null
    /**
     * Wall-clock millis when the view was set up, used as the start of the stay duration.
     */
    private var shownAt = 0L

    companion object {
        /**
         * The data is kept in a field and not in arguments, so a dialog recreated by the system
         * gets null popupData and shows only its static layout.
         */
        fun newInstance(data: PopupAfterOrder?): InviteAfterOrderDialog {
            return InviteAfterOrderDialog().apply {
                popupData = data
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_order_success
    }

    override fun getDialogWidth(): Int {
        return ScreenUtils.getScreenWidth()
    }

    override fun getDialogHeight(): Int {
        return ScreenUtils.getScreenHeight()
    }

    override fun getTheme(): Int {
        return R.style.dialog
    }

    override fun setupView(view: View) {
        super.setupView(view)
        shownAt = System.currentTimeMillis()

        val contentFrameLayout = view.findViewById<FrameLayout>(R.id.contentFrameLayout)
        // Inflating with a root attaches the layout and returns that root, so includeView is
        // contentFrameLayout itself.
        val includeView = layoutInflater.inflate(
            R.layout.include_dialog_order_success,
            contentFrameLayout
        )

        val recyclerView: RecyclerView = includeView.findViewById(R.id.mRecyclerView)
        recyclerView.layoutManager =
            LayoutManagers.createGridLayoutManager(recyclerView.context, 3)
        recyclerView.adapter = mAdapter
        recyclerView.addItemDecoration(
            GridSpacingDecoration(
                spanCount = 3,
                itemSpace = DensityUtils.dp2px(15f)
            )
        )

        popupData?.let {
            // Without a logo, giftIv keeps whatever image the layout gives it.
            if (it.logoImage.hasContent()) {
                val ivGift = view.findViewById<ImageView>(R.id.giftIv)
                ivGift.loadImage(it.logoImage)
            } else {
                null
            }

            val tvTitle = view.findViewById<TextView>(R.id.titleTv)
            tvTitle.text = it.mainTitle

            val tvInfo = includeView.findViewById<TextView>(R.id.infoTv)
            tvInfo.text = it.viceTitle

            val tvMoney = includeView.findViewById<TextView>(R.id.moneyTv)
            tvMoney.text = it.mainTitle2

            val gifts = ArrayList<ProductData>()
            // Rewards without a product are skipped, so the grid can hold fewer items than
            // extraRewardList.
            it.extraRewardList?.forEach { reward ->
                reward.product?.let { product ->
                    gifts.add(product)
                }
            }
            mAdapter.setList(gifts)
            // The extra hint is visible only when at least one product exists.
            ViewUtils2.setVisible(
                includeView.findViewById<View>(R.id.extraHintTv),
                gifts.isNotEmpty()
            )

            // More than three products need a second grid row, so four products fix the list
            // height at 220dp.
            if (gifts.size > 3) {
                val params = recyclerView.layoutParams
                params.height = DensityUtils.dp2px(220f)
                recyclerView.layoutParams = params
            }
        }

        val ivClose = view.findViewById<View>(R.id.closeIv)
        ivClose.setOnClickListener {
            trackInviteResult(0)
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        val tvInvite = view.findViewById<View>(R.id.inviteButton)
        tvInvite.setOnClickListener {
            // Navigation is started before tracking and dismissal.
            ActionDispatcher.dispatch(6, "1", 16)
            trackInviteResult(1)
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // Elevation exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tvInvite.elevation = 2f
        }
        startPulseAnimation(tvInvite)
    }

    private fun trackInviteResult(inviteNow: Int) {
        val property = JSONObject()
        property.put("invite_now", inviteNow)
        property.put("start_time", shownAt)
        property.put("end_time", System.currentTimeMillis())
        // currentTimeMillis is read again here, so stay_duration can differ from end_time minus
        // start_time by a millisecond.
        property.put("stay_duration", System.currentTimeMillis() - shownAt)
        property.put("gifts_list", JsonConverter.toJson(mAdapter.data))
        SensorsDataAPI.sharedInstance().track("inviteAfterOrder", property)
    }

    private fun startPulseAnimation(view: View) {
        // The keyframes 1.0, 0.8, 0.8 and 1.0 over 500 ms linear shrink the button in about 167
        // ms, hold it, then grow it back, repeating without end.
        val scaleXAnim: ValueAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.8f, 0.8f, 1.0f)
        val scaleYAnim: ValueAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.8f, 0.8f, 1.0f)
        scaleXAnim.repeatCount = ValueAnimator.INFINITE
        scaleYAnim.repeatCount = ValueAnimator.INFINITE
        val animatorSet = AnimatorSet()
        animatorSet.duration = 500
        animatorSet.interpolator = LinearInterpolator()
        animatorSet.play(scaleXAnim).with(scaleYAnim)
        animatorSet.start()
    }
}
