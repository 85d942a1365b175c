package com.bravovel.freshstore.widget.qmui

import android.content.Context
import android.util.AttributeSet
import com.bravovel.freshstore.cview.FlowLayoutLine

/**
 * Floats its children left to right in lines, wrapping when a line is full (the SKU dialog's
 * value labels).
 */
class QMUIFloatLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FlowLayoutLine(context, attrs, defStyleAttr)
