/*
 * After each layout, measures every character with the view's paint. When the wrapped result
 * differs from the current text, it is set back as text with explicit line breaks.
 */
package com.bravovel.freshstore.utils

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView that breaks its lines at whichever character reaches the edge, not only at spaces,
 * so a long name fills each line instead of leaving it half empty.
 */
class AutoSplitTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val available = width - paddingLeft - paddingRight
        if (available <= 0) return
        val split = split(text.toString(), available.toFloat())
        // Set only when it changed: the new text triggers another layout, but that pass finds the
        // breaks already in place, so it stops.
        if (split != text.toString()) text = split
    }

    /** raw with a line break before each character that would not fit on its line. */
    private fun split(raw: String, available: Float): String {
        val out = StringBuilder()
        raw.split("\n").forEachIndexed { index, line ->
            if (index > 0) out.append('\n')
            var width = 0f
            for (c in line) {
                val w = paint.measureText(c.toString())
                // The width > 0 test keeps a character wider than the line on a line of its own
                // instead of breaking before it again and again. For example, with 100 px free and
                // 30 px glyphs, the fourth character starts a new line.
                if (width + w > available && width > 0f) {
                    out.append('\n')
                    width = 0f
                }
                out.append(c)
                width += w
            }
        }
        return out.toString()
    }
}
