/*
 * Lays out children as a LinearLayout while a ShapeDelegate, built from the XML attributes, draws
 * the rounded background; the class is open for subclasses. Each layout either sets the radius to
 * half the height or refreshes the background.
 */
package com.bravovel.freshstore.widget.round

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import unnamed.ShapeDelegate
import unnamed.SizeUtils

open class RoundLinearLayout : LinearLayout {

	private val roundDelegate: ShapeDelegate

	@JvmOverloads
	public constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
		this.roundDelegate = ShapeDelegate(this, context, attrs)
	}

	public fun getDelegate() = roundDelegate

	override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
		super.onLayout(changed, l, t, r, b)
		if (roundDelegate.isRadiusHalfHeight()) {
			roundDelegate.setCornerRadius(height / 2)
		} else {
			roundDelegate.updateBackground()
		}
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		// Uses the size from the previous layout; on the first pass it is 0, so the given specs
		// are used.
		if (roundDelegate.isWidthHeightEqual() && width > 0 && height > 0) {
			val newSize = SizeUtils.squareSize(width, height)
			// EXACTLY makes both sides the size chosen by SizeUtils.squareSize.
			val newMeasureSpec = MeasureSpec.makeMeasureSpec(newSize, MeasureSpec.EXACTLY)
			super.onMeasure(newMeasureSpec, newMeasureSpec)
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec)
		}
	}
}
