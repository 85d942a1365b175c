/*
 * Shows a tip with text, an image and an optional countdown, filled from a HomeBeanDataInfo.
 * bindData saves the data and reads the countdown end time from field02. It takes the text and
 * image from the first layout detail, and shows the view only inside the show window when the text
 * is not empty. While attached, the view is registered with EventBus. Each TimeEvent, delivered on
 * the main thread, refreshes the countdown from the saved end time and hides it once that time has
 * passed.
 */
package com.bravovel.freshstore.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.HomeBeanDataInfo
import com.bravovel.freshstore.bean.TimeEvent
import com.bravovel.freshstore.lib.base.view.CountDownView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.NumberUtils.parseLongSafe
import unnamed.loadRoundedImage
import unnamed.makeGone
import unnamed.toggleVisible

/**
 * @功能介绍 : 自定义提醒View
 */
class TipsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var tipsData: HomeBeanDataInfo? = null

    //倒计时结束时间
    private var countDownEndTime: Long = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_tips_view, this)
        val countDownView = findViewById<CountDownView>(R.id.timeLayout)
        // Every later countdown update is drawn with this layout.
        countDownView.setLayoutRes(R.layout.layout_time_count_down2)

    }

    /**
     * 绑定数据源
     */
    fun bindData(tipsData: HomeBeanDataInfo?) {
        // Equality is decided by ==, so binding equal data again leaves every view untouched,
        // including the image load.
        if (tipsData == this.tipsData) {
            return
        }
        //保存数据源
        this.tipsData = tipsData
        //获取倒计时时间
        countDownEndTime = tipsData?.field02.parseLongSafe()
        //数据源
        val detailBean = tipsData?.layoutDetailBeans?.getOrNull(0)
        //提示语句
        detailBean?.let {
            //绑定文字
            findViewById<TextView>(R.id.tipsTv)?.text = it.textInfo
            //绑定图片
            findViewById<ImageView>(R.id.tipsIv)?.loadRoundedImage(it.imgUrl, placeholder = R.drawable.home_notify)
        }
        //显示和隐藏提示
        if (tipsData != null) {
            //开始和结束时间
            val startTime = tipsData.showStartAt
            // Both bounds are inclusive: with start 1000, end 5000 and now 3000 the tip shows,
            // unless the text is null or empty. With null data the view keeps whatever visibility
            // it had.
            val endTime = tipsData.showEndAt
            val currentTime = System.currentTimeMillis()
            //是否在有效期内
            var isVisible = (startTime <= currentTime && currentTime <= endTime)
            //文字是否为空
            isVisible = isVisible && !detailBean?.textInfo.isNullOrEmpty()
            //显示和隐藏提示
            this.toggleVisible(isVisible)
        }
        //显示和隐藏倒计时
        (findViewById<CountDownView>(R.id.timeLayout)).toggleVisible(countDownEndTime > System.currentTimeMillis())
    }

    /**
     * 监听时间更新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTimeEvent(event: TimeEvent) {
        //获取控件
        val countDownView = findViewById<CountDownView>(R.id.timeLayout)
        //显示倒计时
        countDownView?.updateCountDown(countDownEndTime)
        //隐藏控件
        if (countDownEndTime <= System.currentTimeMillis()) {
            // Only a later bindData with a future end time makes the countdown visible again.
            findViewById<CountDownView>(R.id.timeLayout).makeGone()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Pairs with the unregister in onDetachedFromWindow, so TimeEvents arrive only while the
        // view is attached.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }
}
