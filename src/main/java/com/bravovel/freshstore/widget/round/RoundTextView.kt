/*
 * A text view whose rounded background and stroke come from a ShapeDelegate built from its XML
 * attributes. Each layout either sets the radius to half the height or refreshes the background.
 */
package com.bravovel.freshstore.widget.round

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import unnamed.ShapeDelegate
import unnamed.SizeUtils

class RoundTextView : AppCompatTextView {

	private val roundDelegate: ShapeDelegate

	@JvmOverloads
	public constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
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
		// width and height are from the last layout, so the square spec is used only after the
		// view has been laid out once.
		if (roundDelegate.isWidthHeightEqual() && width > 0 && height > 0) {
			val newSize = SizeUtils.squareSize(width, height)
			val newMeasureSpec = MeasureSpec.makeMeasureSpec(newSize, MeasureSpec.EXACTLY)
			super.onMeasure(newMeasureSpec, newMeasureSpec)
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec)
		}
	}

	/**
	 * Forwards to the delegate, which owns the background's stroke; the view adds no state of its
	 * own.
	 */
	fun setStrokeColor(strokeColor: Int) {
		roundDelegate.setStrokeColor(strokeColor)
	}
}
