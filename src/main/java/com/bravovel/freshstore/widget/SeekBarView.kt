/*
 * Draws a flat bar: a light rounded track over the whole view, with a narrow rounded handle on
 * top. The handle's left edge moves from 0 to width minus handleWidth by the fraction passed to
 * setData. The fraction is kept in currentProgress, and both setData and each measure or layout
 * pass turn it into progressRect, so the handle keeps its place after size changes. onDraw only
 * paints the two rectangles, the track first and then the handle over it.
 */
package com.bravovel.freshstore.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.bravovel.freshstore.R
import unnamed.DensityUtils
import unnamed.DeviceUtils

/**
 * @功能介绍 : 自定义进度条
 */
class SeekBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    //起始点位置
    private val startX: Float = 0f

    //画笔
    private val trackPaint: Paint = Paint()
    private val progressPaint: Paint = Paint()

    //滑块宽度
    private val handleWidth: Int = DensityUtils.dp2px(8.0f)

    //圆角
    private val cornerRadius: Float = DensityUtils.dp2px(2.0f).toFloat()
    /**
     * Both rectangles are in view-local pixels; only updateRects and setData write them, and
     * onDraw just reads them.
     */
    private val trackRect: RectF = RectF()
    private val progressRect: RectF = RectF()

    //当前进度
    private var currentProgress: Double = 0.0

    init {
        initPaints()
    }

    /**
     * 更新尺寸信息
     */
    private fun updateRects() {
        trackRect.set(
            0f,
            0f,
            width.toFloat(),
            height.toFloat()
        )
        // Every measure and layout places the handle again at the last progress given to setData.
        progressRect.set(
            (startX + (width - handleWidth) * currentProgress).toFloat(),
            0f,
            (startX + (width - handleWidth) * currentProgress).toFloat() + handleWidth,
            height.toFloat()
        )
    }

    /**
     * 初始化环境
     */
    private fun initPaints() {
        progressPaint.color = DeviceUtils.getColor(R.color.color_90C320)
        progressPaint.isAntiAlias = true
        trackPaint.color = DeviceUtils.getColor(R.color.color_EEEEEE)
        trackPaint.isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        //背景
        canvas?.drawRoundRect(trackRect, cornerRadius, cornerRadius, trackPaint)
        //绘制进度
        canvas?.drawRoundRect(progressRect, cornerRadius, cornerRadius, progressPaint)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        updateRects()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        //更新尺寸信息
        updateRects()
    }

    /**
     * 设置进度条
     */
    fun setData(progress: Double) {
        // With width 200 px, handleWidth 24 px and progress 0.5, the handle spans 88 to 112 px.
        // Before the first layout width is 0, so the rectangle set here is replaced once
        // updateRects runs.
        currentProgress = progress
        //更新进度
        progressRect.set(
            (startX + (width - handleWidth) * progress).toFloat(),
            0f,
            (startX + (width - handleWidth) * progress).toFloat() + handleWidth,
            height.toFloat()
        )
        // Schedules onDraw so the moved handle is painted.
        invalidate()
    }
}
