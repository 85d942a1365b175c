package com.bravovel.freshstore.data

import android.graphics.drawable.Drawable

/**
 * A button of CommonDialog: its text and colour, background colours and corners (0 = unset),
 * text size, size in px (0 = from the layout) and an optional icon at position (0 left, 1 top,
 * 2 right, 3 bottom).
 */
data class DialogButBean(
    val txt: String,
    val color: Int,
    val bgColor1: Int = 0,
    val bgColor2: Int = 0,
    val corner: Int = 0,
    val cornerTL: Int = 0,
    val cornerTR: Int = 0,
    val cornerBL: Int = 0,
    val cornerBR: Int = 0,
    val textSize: Float = 16f,
    val height: Int = 0,
    val width: Int = 0,
    val drawable: Drawable? = null,
    val position: Int = 0,
)
