/*
 * Builds a fixed single row from styled attributes: a RelativeLayout holding an optional left
 * icon, a title, an optional right value and an optional trailing arrow, followed by a thin
 * divider, all stacked in this vertical LinearLayout. Every child is created once in init, so the
 * attributes are read only at construction and later attribute changes have no effect. After
 * construction, only the right text can be reached, through textViewRight and setTextRightValue.
 */
package com.bravovel.freshstore.cview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bravovel.freshstore.R
import unnamed.DensityUtils

/**
 * 公共模块->自定义->单列表箭头样式
 */

class ArrowItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr:Int = 0): LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Public so callers can restyle the right value directly; init assigns it, so it is non-null
     * after construction unless a caller reassigns it.
     */
    var textViewRight: TextView? = null


    init {
        // Attributes are read by position in R.styleable.ArrowItemView, so indices 0 to 7
        // must follow that array's order. Reordering the array silently swaps which value each
        // read returns.
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.ArrowItemView, defStyleAttr, 0)
        // This read has no default, so a missing title attribute leaves text null, which the
        // TextView shows as an empty title.
        val text = a.getString(6)
        val textColor = a.getColor(5, ContextCompat.getColor(context, R.color.all6))
        val arrowSrc = a.getResourceId(3, R.drawable.iv_right_arrow)
        val showArrow = a.getBoolean(2, true)
        val showRightValue = a.getBoolean(7, false)
        val showLeftIcon = a.getBoolean(0, true)
        val showLine = a.getBoolean(4,true)
        // When no icon is given, the left icon falls back to the same arrow drawable the trailing
        // arrow uses.
        val leftIconRes = a.getResourceId(1, R.drawable.iv_right_arrow)
        // Recycle only after every read above, because the array must not be used past this point.
        a.recycle()
        orientation = VERTICAL
        var view =  RelativeLayout(context)
        // The row height comes from DensityUtils.dp2px(47F) and stays fixed whatever the text size
        // is.
        this.addView(view,LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(47F)))

        val ivIcon = ImageView(context)
        // A fixed id lets the title's RIGHT_OF rule anchor to this icon inside the row.
        ivIcon.id = R.id.iv_adu
        ivIcon.setBackgroundResource(leftIconRes)
        ivIcon.visibility = if (showLeftIcon) View.VISIBLE else View.GONE
        val iconDemo = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT)
        // This margin spaces the title away from the icon by DensityUtils.dp2px(12f).
        iconDemo.rightMargin = DensityUtils.dp2px(12f)
        iconDemo.addRule(RelativeLayout.CENTER_VERTICAL)
        view.addView(ivIcon,iconDemo)



        val textIcons = TextView(context)
        textIcons.setTextColor(textColor)
        textIcons.text = text
        // setTextSize(float) reads 13 as scaled pixels, so the title follows the user's font
        // scale.
        textIcons.setTextSize(13F)
        val demo = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT)
        demo.addRule(RelativeLayout.CENTER_VERTICAL)
        demo.addRule(RelativeLayout.RIGHT_OF,ivIcon.id)
        view.addView(textIcons,demo)
        // The right text starts empty and stays hidden unless index 7 is true. Its rules place it
        // left of the arrow, or at the parent's right edge when the arrow is gone.
        textViewRight= TextView(context)
        textViewRight!!.setTextColor(textColor)
        textViewRight?.text = ""
        textViewRight?.setTextSize(13F)
        val demo2 = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT)
        demo2.addRule(RelativeLayout.CENTER_VERTICAL)
        demo2.alignWithParent = true
        view.addView(textViewRight,demo2)
        if (showRightValue) {
            textViewRight?.visibility = VISIBLE
        } else {
            textViewRight?.visibility = GONE
        }

        val imageView = ImageView(context)
        // The id is generated here because demo2 needs it for its LEFT_OF rule. demo2 is the same
        // object already attached to textViewRight, so a rule added now still takes effect at the
        // next layout.
        imageView.id = View.generateViewId()
        demo2.addRule(RelativeLayout.LEFT_OF, imageView.id)
        imageView.setBackgroundResource(arrowSrc)
        val demo3 = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT)
        demo3.addRule(RelativeLayout.ALIGN_PARENT_END)
        demo3.addRule(RelativeLayout.CENTER_VERTICAL)
        // This margin keeps the right text off the arrow, and ALIGN_PARENT_END pins the arrow to
        // the row's end edge.
        demo3.leftMargin = DensityUtils.dp2px(15.0f)
        view.addView(imageView,demo3)
        if (showArrow) {
            imageView.visibility = VISIBLE
        } else {
            imageView.visibility = GONE
        }
        // The divider is always added and only its visibility follows showLine, so this
        // LinearLayout always has two children.
        val line = View(context)
        line.setBackgroundColor(ContextCompat.getColor(context, R.color.windowBackground))
        if (showLine) {
            line.visibility = VISIBLE
        } else {
            line.visibility = GONE
        }
        addView(line,LayoutParams(LayoutParams.MATCH_PARENT,DensityUtils.dp2px(0.5F)))
    }


    /**
     * 设置右边内容
     */
    fun setTextRightValue(s1:String?){
        // Only the text changes here; visibility stays as set from index 7, so a value set while
        // the view is hidden does not appear.
        textViewRight?.text = s1
    }


}
