/*
 * bindData rebuilds the row on every call: it removes the old cells and inflates one equal-weight
 * cell per detail. A tap does not navigate by itself; it posts a JumpEvent on RxBus with the
 * detail's jumpNo and jumpId.
 */
package com.bravovel.freshstore.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.HomeBeanDataInfo
import com.bravovel.freshstore.bean.JumpEvent
import unnamed.ImageLoader2
import unnamed.RxBus

/**
 * The home page's consumer-benefit block: its title and a row of benefit pictures with their
 * texts; a tap opens the page a benefit points at (JumpEvent, source 30).
 */
class ConsumerBenefitView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
        inflate(context, R.layout.view_consumer_benefit, this)
    }

    fun bindData(info: HomeBeanDataInfo?, position: Int) {
        findViewById<TextView>(R.id.tv_benefitTitle).text = info?.type
        val row = findViewById<LinearLayout>(R.id.ll_benefits)
        row.removeAllViews()
        info?.layoutDetailBeans?.forEach { detail ->
            val cell = inflate(context, R.layout.item_consumer_benefit, null)
            cell.findViewById<TextView>(R.id.tv_benefit).text = detail.textInfo
            ImageLoader2.loadImage(context, detail.imgUrl, cell.findViewById<ImageView>(R.id.iv_benefit))
            cell.setOnClickListener { RxBus.instance.post(JumpEvent(detail.jumpNo, detail.jumpId, 30)) }
            // Width 0 with weight 1, so three benefits each get a third of the row.
            row.addView(cell, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }
}
