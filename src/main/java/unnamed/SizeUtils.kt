/*
 * Converts dp to pixels with the system display density, so 2dp at density 3.0 gives 6.0px, and
 * sizes a square to fit a rectangle.
 */
package unnamed

import android.content.res.Resources
import kotlin.math.max

/** Sizes on screen. */
object SizeUtils {
    @JvmStatic
    fun dpToPx(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density

    /** The side of a square that holds a view of this width and height: the larger of the two. */
    @JvmStatic
    fun squareSize(width: Int, height: Int): Int = max(width, height)
}
