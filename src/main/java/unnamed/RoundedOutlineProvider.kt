/*
 * Gives a view an outline covering its full width and height, with corners rounded by radius;
 * nothing is set for a null view.
 */
package unnamed

import android.graphics.Outline
import android.graphics.Rect
import android.view.View
import android.view.ViewOutlineProvider
import androidx.annotation.RequiresApi

@RequiresApi(21)
class RoundedOutlineProvider(@JvmField var radius: Float) : ViewOutlineProvider() {
    override fun getOutline(view: View?, outline: Outline?) {
        if (view != null) {
            val rect = Rect(0, 0, view.width, view.height)
            outline?.setRoundRect(rect, radius)
        }
    }
}
