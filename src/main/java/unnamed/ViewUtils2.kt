/*
 * Small TextView and visibility helpers; both visibility ones forward to toggleVisible.
 */
package unnamed

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView

/** Text view helpers. */
object ViewUtils2 {
    /** Shows the view, or takes it away (gone). */
    fun setVisible(view: View?, visible: Boolean) = view.toggleVisible(visible)

    /** Shows the view while the choice that needs it is selected. */
    fun updateSelectState(view: View?, selected: Boolean) = view.toggleVisible(selected)

    fun setTextColors(view: TextView?, color: Int) {
        view?.setTextColor(color)
    }

    /** Puts drawable beside the text: position 0 left, 1 top, 2 right, 3 bottom. */
    fun setDrawable(view: TextView, drawable: Drawable, position: Int) {
        // setCompoundDrawables draws with the drawable's bounds, so they are set to its intrinsic
        // size first.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        val drawables = arrayOfNulls<Drawable>(4)
        drawables[position] = drawable
        // The other three sides are set to null, replacing any drawables already there; a position
        // outside 0..3 throws ArrayIndexOutOfBoundsException.
        view.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
    }
}
