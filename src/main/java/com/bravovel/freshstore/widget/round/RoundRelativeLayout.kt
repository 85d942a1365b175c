/*
 * Lays out children as a RelativeLayout while a ShapeDelegate, built from the XML attributes,
 * draws the rounded background. Each layout either sets the radius to half the height or refreshes
 * the background.
 */
package com.bravovel.freshstore.widget.round

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import unnamed.ShapeDelegate
import unnamed.SizeUtils

class RoundRelativeLayout : RelativeLayout {

	private val roundDelegate: ShapeDelegate

	@JvmOverloads
	public constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
		roundDelegate = ShapeDelegate(this, context, attrs)
	}

	fun getDelegate() = roundDelegate

	override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
		super.onLayout(changed, left, top, right, bottom)
		if (roundDelegate.isRadiusHalfHeight()) {
			roundDelegate.setCornerRadius(height / 2)
		} else {
			roundDelegate.updateBackground()
		}
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		// The given specs are measured first; either branch then measures once more.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec)
		// The check reads the size from the previous layout, so it applies from the second pass
		// on.
		if (roundDelegate.isWidthHeightEqual() && width > 0 && height > 0) {
			val newSize = SizeUtils.squareSize(width, height)
			val newMeasureSpec = MeasureSpec.makeMeasureSpec(newSize, MeasureSpec.EXACTLY)
			super.onMeasure(newMeasureSpec, newMeasureSpec)
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec)
		}
	}
}
