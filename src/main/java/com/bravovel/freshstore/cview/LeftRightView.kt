/*
 * Inflates a two-TextView layout into itself, takes the left label from XML, and exposes both
 * texts as properties.
 */
package com.bravovel.freshstore.cview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.bravovel.freshstore.R

/** One line of a summary: a label on the left (leftText) and its value on the right. */
class LeftRightView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val leftTv: TextView
    private val rightTv: TextView

    init {
        // attachToRoot true puts the layout's views under this LinearLayout, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_left_right, this, true)
        leftTv = findViewById(R.id.leftTv)
        rightTv = findViewById(R.id.rightTv)
        // Reads leftText from the XML attributes; recycle must follow the read to return the
        // TypedArray.
        val a = context.obtainStyledAttributes(attrs, R.styleable.LeftRightView)
        leftTv.text = a.getString(R.styleable.LeftRightView_leftText)
        a.recycle()
    }

    var leftTextValue: String?
        get() = leftTv.text?.toString()
        set(value) {
            leftTv.text = value
        }

    var rightTextValue: String?
        get() = rightTv.text?.toString()
        /**
         * Renames the JVM setter so that it does not clash with the setRightTextValue function
         * below, which has the same signature.
         */
        @JvmName("updateRightText")
        set(value) {
            rightTv.text = value
        }

    /** The same as setting rightTextValue. */
    fun setRightTextValue(value: String?) {
        rightTextValue = value
    }

    /** The value the line shows (the right text). */
    val titleValue: String?
        get() = rightTextValue
}
