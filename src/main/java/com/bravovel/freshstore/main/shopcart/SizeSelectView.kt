/*
 * Shows one sku specification as a title and a wrapping row of tappable option labels. Each
 * label's root carries its SkuItemValue as a tag, and its text view carries 0 or 1 to mark whether
 * the last stock update matched it. bindSpecification builds the labels and updateStock enables or
 * greys them against skus. resetItems clears the marks and re-enables every label. updateItemState
 * draws every change.
 */
package com.bravovel.freshstore.main.shopcart

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ColorUtils
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.SkuItemValue
import com.bravovel.freshstore.bean.SkuSpecificationsItem
import com.bravovel.freshstore.bean.Skus
import com.bravovel.freshstore.widget.qmui.QMUIFloatLayout
import com.bravovel.freshstore.widget.round.RoundTextView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import unnamed.DensityUtils
import unnamed.NumberUtils

class SizeSelectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var flowLayout: QMUIFloatLayout? = null
    /**
     * Last tapped value; neither unchecking it nor clearSelection resets it.
     */
    private var selectedValue: SkuItemValue? = null
    private var clickListener: OnSizeSelectClickListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_size_select, this, true)
        flowLayout = findViewById(R.id.sizeLayout)
    }

    /**
     * Removes old labels first, so rebinding replaces them.
     */
    fun bindSpecification(data: SkuSpecificationsItem) {
        flowLayout?.removeAllViews()

        findViewById<TextView>(R.id.titleTv).text = data.header

        data.values?.forEach { sku ->
            val itemView = LayoutInflater.from(context).inflate(R.layout.layout_item_size_select, null)
            val textView = itemView.findViewById<RoundTextView>(R.id.itemTv)
            textView.text = sku.value
            textView.tag = 0  // 设置默认状态为未更新
            // Later passes read this tag to find each label's value.
            itemView.tag = sku

            textView.setOnClickListener { view ->
                if (selectedValue != sku) {
                    clearSelection()
                }

                sku.isCheck = !sku.isCheck
                updateItemState(sku.isCheck, textView)

                clickListener?.onSizeSelected(sku.isCheck, data.header, sku)

                selectedValue = sku
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }

            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(30f))
            flowLayout?.addView(itemView, params)
        }
    }

    fun updateStock(skuItem: List<Skus>) {

        flowLayout?.let { layout ->
            // 更新库存标签状态
            (0 until layout.childCount).forEach { i ->
                val child = layout.getChildAt(i)
                val sku = child.tag as? SkuItemValue
                sku?.let {
                    // Example: label s1 with skus [{specIds [s1], status 1}, {specIds [s1], status
                    // 0}] ends greyed but keeps isCheck true. Call resetItems first if stock may
                    // have returned.
                    skuItem.onEach { item ->
                        if (item.specIds.contains(sku.specId)) {
                            val tv = child.findViewById<RoundTextView>(R.id.itemTv)
                            tv.tag = 1  // 设置状态为已更新
                            // A label is enabled only while no matching sku has status "0" (sold out).
                            // Once disabled, a later match cannot re-enable it.
                            updateItemState(sku.isCheck, tv, item?.status != "0" && tv.isEnabled)
                        }
                    }
                }
            }

            // 更新未更新状态的标签
            (0 until layout.childCount).forEach { i ->
                val child = layout.getChildAt(i)
                val tv = child.findViewById<RoundTextView>(R.id.itemTv)
                val tag = NumberUtils.parseIntSafe(tv.tag.toString())
                // Labels still marked 0 matched no sku, so they are unchecked and disabled; an
                // empty list leaves every label here.
                if (tag < 1) {
                    val sku = child.tag as? SkuItemValue
                    sku?.isCheck = false
                    updateItemState(sku?.isCheck ?: false, tv, false)
                }
            }
        }
    }

    /**
     * Enabled and checked: white on colorPrimaryDark. Enabled and unchecked: 333333 on EEEEEE.
     * Disabled: 999999 on DDDDDD whatever isChecked is.
     */
    fun updateItemState(isChecked: Boolean, tv: RoundTextView?, status: Boolean = true) {
        tv?.apply {
            isEnabled = status
        }?.run {

            if (status) {
                if (isChecked) {
                    setTextColor(ColorUtils.getColor(R.color.white))
                    getDelegate().setBackgroundColor(ColorUtils.getColor(R.color.colorPrimaryDark))
                } else {
                    setTextColor(ColorUtils.getColor(R.color.color_333333))
                    getDelegate().setBackgroundColor(ColorUtils.getColor(R.color.color_EEEEEE))
                }

            } else {
                setTextColor(ColorUtils.getColor(R.color.color_999999))
                getDelegate().setBackgroundColor(ColorUtils.getColor(R.color.color_DDDDDD))
            }
        }
    }

    /**
     * Redraws each label with its current enabled state, so greyed labels stay greyed.
     */
    fun clearSelection() {
        flowLayout?.let { layout ->
            (0 until layout.childCount).forEach { i ->
                val child = layout.getChildAt(i)
                val sku = child.tag as? SkuItemValue
                sku?.isCheck = false
                updateItemState(false, child.findViewById<RoundTextView>(R.id.itemTv), child.findViewById<RoundTextView>(R.id.itemTv).isEnabled)
            }
        }
    }

    /**
     * The default status re-enables every label, keeping each value's check state.
     */
    fun resetItems() {
        flowLayout?.let { layout ->
            (0 until layout.childCount).forEach { i ->
                val child = layout.getChildAt(i)
                val tv = child.findViewById<RoundTextView>(R.id.itemTv)
                tv.tag = 0
                updateItemState((child.tag as? SkuItemValue)?.isCheck ?: false, tv)
            }
        }
    }

    /**
     * Only one listener is kept; a later call replaces it.
     */
    fun setOnSizeSelectClickListener(listener: OnSizeSelectClickListener) {
        this.clickListener = listener
    }

    interface OnSizeSelectClickListener {
        fun onSizeSelected(isSelected: Boolean, title: String, item: SkuItemValue)
    }
}
