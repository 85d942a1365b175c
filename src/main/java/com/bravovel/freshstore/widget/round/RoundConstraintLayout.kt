/*
 * Lays out children as a ConstraintLayout while a ShapeDelegate, built from the same XML
 * attributes, draws the rounded background. After every layout the delegate either takes half the
 * height as its corner radius or refreshes its background. When it asks for equal sides, measuring
 * is redone with one exact square spec.
 */
package com.bravovel.freshstore.widget.round

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import unnamed.ShapeDelegate
import unnamed.SizeUtils

class RoundConstraintLayout : ConstraintLayout {

	private val roundDelegate: ShapeDelegate

	@JvmOverloads
	public constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
		this.roundDelegate = ShapeDelegate(this, context, attrs)
	}

	fun getDelegate() = roundDelegate

	override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
		super.onLayout(changed, left, top, right, bottom)
		if (roundDelegate.isRadiusHalfHeight()) {
			// A height of 40 px gives a radius of 20 px, so both ends are fully round.
			roundDelegate.setCornerRadius(height / 2)
		} else {
			roundDelegate.updateBackground()
		}
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec)
		// width and height come from the previous layout, so the first pass, with both 0, keeps
		// the parent's specs.
		if (roundDelegate.isWidthHeightEqual() && width > 0 && height > 0) {
			val newSize = SizeUtils.squareSize(width, height)
			val newMeasureSpec = MeasureSpec.makeMeasureSpec(newSize, MeasureSpec.EXACTLY)
			super.onMeasure(newMeasureSpec, newMeasureSpec)
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec)
		}
	}
}
