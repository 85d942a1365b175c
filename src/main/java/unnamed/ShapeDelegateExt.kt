/*
 * Exposes the getter and setter pairs of a round text view's shape delegate as Kotlin properties,
 * each access calling straight through.
 */
package unnamed

import com.bravovel.freshstore.widget.round.RoundTextView

/** A round view's shape (getDelegate()) and its colours, as properties. */
val RoundTextView.delegate: ShapeDelegate
    get() = getDelegate()

var ShapeDelegate.backgroundColor: Int
    get() = getBackgroundColor()
    set(value) = setBackgroundColor(value)

var ShapeDelegate.strokeColor: Int
    get() = getStrokeColor()
    set(value) = setStrokeColor(value)

/** Set in dp, read in px (as setStrokeWidth and getStrokeWidth). */
var ShapeDelegate.strokeWidth: Int
    get() = getStrokeWidth()
    set(value) = setStrokeWidth(value)
