/*
 * Builds the same single row as ArrowItemView from the ArrowItemView styleable, but keeps both the
 * title and the right value as public fields and adds reading, hint and left-text access. The
 * right value is clipped to one line, ellipsized at the end and capped by setMaxEms(15), so a long
 * value cannot grow without limit toward the title. The arrow image is created before the text
 * views so that the right text's LEFT_OF rule can name its id. The divider is added only when
 * index 4 is true.
 */
package com.bravovel.freshstore.cview

import android.content.Context
import android.text.TextUtils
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
 * 公共模块->自定义->单行列表箭头样式
 */

class ArrowItemView2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr:Int = 0): LinearLayout(context, attrs, defStyleAttr) {

    var textViewLeft: TextView? = null
    var textViewRight: TextView? = null


    init {
        // This uses the same styleable and the same indices as ArrowItemView, so both views depend
        // on one attribute array and its order.
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.ArrowItemView, defStyleAttr, 0)
        val text = a.getString(6)
        val textColor = a.getColor(5, ContextCompat.getColor(context, R.color.all6))
        val arrowSrc = a.getResourceId(3, R.drawable.iv_right_arrow)
        val showArrow = a.getBoolean(2, true)
        val showRightValue = a.getBoolean(7, false)
        val showLeftIcon = a.getBoolean(0, true)
        val showLine = a.getBoolean(4,true)
        val leftIconRes = a.getResourceId(1, R.drawable.iv_right_arrow)
        a.recycle()
        orientation = VERTICAL
        var view =  RelativeLayout(context)
        // The row height comes from DensityUtils.dp2px(47F), whatever the text size is.
        this.addView(view,LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(47F)))

        val ivIcon = ImageView(context)
        // A fixed id lets the title's RIGHT_OF rule anchor to this icon.
        ivIcon.id = R.id.iv_adu
        ivIcon.setBackgroundResource(leftIconRes)
        ivIcon.visibility = if (showLeftIcon) View.VISIBLE else View.GONE
        val iconDemo = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT)
        iconDemo.rightMargin = DensityUtils.dp2px(12f)
        iconDemo.addRule(RelativeLayout.CENTER_VERTICAL)
        view.addView(ivIcon,iconDemo)

        val imageView = ImageView(context)
        // The arrow is created early and given a resource id because demo2 below refers to
        // imageView.id; it joins the row only after the right text.
        imageView.id = R.id.tv_rightName

         textViewLeft = TextView(context)
         textViewLeft!!.setTextColor(textColor)
         textViewLeft?.text = text
         textViewLeft?.setTextSize(13F)
        val demo = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT)
        demo.addRule(RelativeLayout.CENTER_VERTICAL)
        demo.addRule(RelativeLayout.RIGHT_OF,ivIcon.id)
        view.addView( textViewLeft,demo)
         textViewRight= TextView(context)
         textViewRight!!.setTextColor(textColor)
         textViewRight?.text = ""
         // Together with one max line and END ellipsizing, this cap of about 15 ems cuts a longer
         // value and ends it with an ellipsis.
         textViewRight?.setMaxEms(15)
         textViewRight?.setEllipsize(TextUtils.TruncateAt.END)
         textViewRight?.setMaxLines(1)
         textViewRight?.setTextSize(13F)
        val demo2 = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT)
        demo2.addRule(RelativeLayout.CENTER_VERTICAL)
        demo2.addRule(RelativeLayout.LEFT_OF,imageView.id)
        view.addView(textViewRight,demo2)
        if (showRightValue) {
            textViewRight?.visibility = VISIBLE
        } else {
            textViewRight?.visibility = GONE
        }



        // The arrow drawable comes from index 3 and defaults to the same drawable the left icon
        // defaults to.
        imageView.setBackgroundResource(arrowSrc)
        val demo3 = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT)
        demo3.addRule(RelativeLayout.ALIGN_PARENT_END)
        demo3.addRule(RelativeLayout.CENTER_VERTICAL)
        demo3.leftMargin = DensityUtils.dp2px(15.0f)
        view.addView(imageView,demo3)
        if (showArrow) {
            imageView.visibility = VISIBLE
        } else {
            imageView.visibility = GONE
        }
        // The divider is created only when index 4 is true, so with it off the LinearLayout holds
        // just the row.
        if (showLine){
            val line = View(context)
            line.setBackgroundColor(ContextCompat.getColor(context, R.color.windowBackground))
            addView(line,LayoutParams(LayoutParams.MATCH_PARENT,DensityUtils.dp2px(0.5F)))
        }
    }


    /**
     * 获取右侧内容
     */
    fun getTextRightValue():String?{
       // The TextView's CharSequence is converted to a String, so any spans in the value are
       // dropped.
       return textViewRight?.text.toString()
    }
    /**
     * 设置右侧提示(hint)
     */
    fun setHint(hitntValue:String){
        // The hint shows only while the right text is empty and the view is visible; with index 7
        // false the view stays GONE and the hint never appears.
        textViewRight?.hint = hitntValue
    }
    /**
     * 设置左侧内容
     */
    fun setTextLeftValue(s1:String?){
        // This replaces the title that init set from index 6.
        textViewLeft?.text = s1
    }


    /**
     * 设置右侧内容
     */
    fun setTextRightValue(s1:String?){
        // Setting text does not change visibility, so the right value still needs index 7 set to
        // true to appear.
        textViewRight?.text = s1
    }



}
