/*
 * Builds a labelled single-line input row in code. Attributes from R.styleable.InputView set the
 * label text and color, the field's text, hint and color, an input mode, a disabled flag and an
 * optional bottom divider. The init block reads and recycles the typed array, then adds an inner
 * 47 dp RelativeLayout holding the label and an EditText placed to its right. The public methods
 * read or replace the field text, disable typing, or recolor the label after construction.
 */
package com.bravovel.freshstore.cview

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.method.DigitsKeyListener
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bravovel.freshstore.R
import unnamed.DensityUtils as DensityUtil
import java.util.regex.Pattern

/**
 * 输入框
 */
class InputView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attributeSet, defStyleAttr) {
    companion object {
        /**
         * Works as an InputFilter: returning an empty string throws away the whole inserted chunk
         * if any character in it matches the pattern, and returning null keeps the input as typed.
         * So pasted text with one matching character is dropped entirely.
         */
        fun filterEmoji(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
            val pattern = Pattern.compile(
                    "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                    Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
            val matcher = pattern.matcher(source)
            if (matcher.find()) {
                return ""
            }
            return null
        }
    }

    var textLeftView: TextView? = null
    /**
     * The editable field; getTextValue, setTextValue and disableKeyListener all act on it.
     */
    var textViewRight: EditText? = null

    init {
        // The numeric indices must follow the order of R.styleable.InputView, or attributes
        // get read into the wrong fields.
        val typedArray = context.theme.obtainStyledAttributes(attributeSet, R.styleable.InputView, defStyleAttr, 0)
        val leftText = typedArray.getString(2)
        val leftTextColor = typedArray.getColor(3, ContextCompat.getColor(context, R.color.all6))
        val inputText = typedArray.getString(6)
        val inputHintText = typedArray.getString(5)
        val inputTextColor = typedArray.getColor(7, ContextCompat.getColor(context, R.color.all6))
        val inputDisable = typedArray.getBoolean(0, false)
        val showLine = typedArray.getBoolean(4, false)
        val inputType = typedArray.getString(1)
        typedArray.recycle()

//      整体样式
        val rl = RelativeLayout(context)
        addView(rl, LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dp(context, 47f)))

        textLeftView = TextView(context)
        textLeftView?.let {
            it.text = leftText
            // The label needs an id so that the EditText can be placed RIGHT_OF it.
            it.id = R.id.iv_adu
            it.textSize = 13f
            it.setTextColor(leftTextColor)
            // A fixed 100 dp label width makes the field start at the same offset whatever the
            // label text.
            it.width = DensityUtil.dp(context, 100f)
            rl.addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                addRule(CENTER_VERTICAL)
            })
        }

//      右边输入框
        textViewRight = EditText(context)
        textViewRight?.let {
            it.setTextColor(inputTextColor)
            it.setText(inputText)
            it.hint = inputHintText
            it.textSize = 13f
            it.isSingleLine = true
            it.background = null

            // The "phone" mode allows at most 11 characters and only the ten digits; any other or
            // missing value gets plain text with the pattern filter.
            if (inputType == "phone") {
                it.inputType = InputType.TYPE_CLASS_PHONE
                it.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(11))
                it.keyListener = DigitsKeyListener.getInstance("0123456789")
            } else {
                val emojiFilter = InputFilter { source, start, end, dest, dstart, dend -> filterEmoji(source, start, end, dest, dstart, dend) }
                it.inputType = InputType.TYPE_CLASS_TEXT
                it.filters = arrayOf(emojiFilter)
            }
            // Runs after the mode branch, so clearing the key listener also removes the phone
            // digit listener and stops keyboard editing.
            if (inputDisable) {
                it.keyListener = null
            }

            rl.addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                addRule(CENTER_VERTICAL)
                textLeftView?.let { tv ->
                    addRule(RIGHT_OF, tv.id)
                }
            })
        }

        // A half-dp divider pinned to the bottom of the inner row.
        if (showLine) {
            val view = View(context)
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.windowBackground))
            rl.addView(view, LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dp(context, 0.5f)).apply {
                addRule(ALIGN_PARENT_BOTTOM)
            })
        }
    }

    fun setTextColor(color: Int) {
        textLeftView?.setTextColor(color)
    }

    fun getTextValue(): String {
        return textViewRight?.text.toString()
    }

    fun disableKeyListener(){
        // Has the same effect as the inputDisable attribute, but can be applied at runtime.
        textViewRight?.keyListener = null
    }

    fun setTextValue(text: String?){
        textViewRight?.setText(text)
    }
}
