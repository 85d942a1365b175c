/*
 * Draws and measures text in a fixed Typeface given at construction, instead of the family name
 * passed to the parent span. The paint is given this face both when drawing and when measuring.
 * Any bold or italic style that the paint already had, but the new face lacks, is faked on the
 * paint.
 */
package com.bravovel.freshstore.utils

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

/**
 * 自定义字体样式的span
 */
class NumberTypefaceSpan : TypefaceSpan {
    private val typeface: Typeface

    constructor(family: String, newType: Typeface) : super(family) {
        typeface = newType
    }

    private fun applyTypeface(paint: Paint, tf: Typeface) {
        val oldStyle = paint.typeface?.style ?: 0
        // Keeps the style bits the old face had but the new one lacks; for example, old
        // BOLD_ITALIC (3) with a BOLD face (1) gives 3 and not 1, which is 2, so only italic is
        // faked.
        val fake = oldStyle and tf.style.inv()
        if (fake and Typeface.BOLD != 0) {
            paint.isFakeBoldText = true
        }
        if (fake and Typeface.ITALIC != 0) {
            // A negative skew slants the glyphs to imitate italic in a face that has no italic
            // style.
            paint.textSkewX = -0.25f
        }
        paint.typeface = tf
    }

    override fun updateDrawState(ds: TextPaint) {
        applyTypeface(ds, typeface)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyTypeface(paint, typeface)
    }
}
