/*
 * Lays out children as a FrameLayout while a ShapeDelegate, built from the XML attributes, draws
 * the rounded background. Each layout either sets the corner radius to half the height or
 * refreshes the background.
 */
package com.bravovel.freshstore.widget.round

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import unnamed.ShapeDelegate
import unnamed.SizeUtils

class RoundFrameLayout : FrameLayout {

	private val roundDelegate: ShapeDelegate

	@JvmOverloads
	public constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
		this.roundDelegate = ShapeDelegate(this, context, attrs)
	}

	fun getDelegate() = roundDelegate

	override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
		super.onLayout(changed, left, top, right, bottom)
		if (roundDelegate.isRadiusHalfHeight()) {
			// A height of 50 px gives a radius of 25 px, a pill shape.
			roundDelegate.setCornerRadius(height / 2)
		} else {
			roundDelegate.updateBackground()
		}
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		// width and height are from the last layout, so before the first layout both are 0 and the
		// parent's specs are used unchanged.
		if (roundDelegate.isWidthHeightEqual() && width > 0 && height > 0) {
			val newSize = SizeUtils.squareSize(width, height)
			val newMeasureSpec = MeasureSpec.makeMeasureSpec(newSize, MeasureSpec.EXACTLY)
			super.onMeasure(newMeasureSpec, newMeasureSpec)
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec)
		}
	}
}
