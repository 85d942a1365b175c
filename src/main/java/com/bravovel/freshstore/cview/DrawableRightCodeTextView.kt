/*
 * Two setters, each setting the text, the colour and all four compound drawables in one call, so a
 * title switches between plain and iconed at once.
 */
package com.bravovel.freshstore.cview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A title with an optional icon on its right (the sort direction of a sort title). */
class DrawableRightCodeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    /** Shows text in color with no icon. */
    fun setTextAndColor(text: String, color: Int) {
        this.text = text
        setTextColor(color)
        // Resource id 0 means no drawable, so this clears an icon left by setTextColorAndIcon.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
    }

    /** Shows text in color with the drawable iconRes on its right. */
    fun setTextColorAndIcon(text: String, color: Int, iconRes: Int) {
        this.text = text
        setTextColor(color)
        // Only the right slot gets a drawable; the other three are cleared.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, iconRes, 0)
    }
}
