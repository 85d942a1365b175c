package unnamed

import android.content.Context
import android.view.View

/** dp to px on this screen. */
object DensityUtils {
    @JvmStatic
    fun dp2px(dp: Float): Int = (SizeUtils.dpToPx(dp) + 0.5f).toInt()

    /** The same as dp2px. */
    @JvmStatic
    fun dpToPx(dp: Float): Int = dp2px(dp)

    @JvmStatic
    fun dp2px(context: Context?, dp: Float): Int = dp2px(dp)

    @JvmStatic
    fun dp(dp: Float): Int = dp2px(dp)

    /** The width the view wants when nothing limits it, in px. */
    @JvmStatic
    fun measureWidth(view: View): Int {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        return view.measuredWidth
    }
}

/** This many dp in px on this screen (7f.dp). */
val Float.dp: Int
    get() = DensityUtils.dp2px(this)

/** This many dp in px on this screen (381f.dpToPx()). */
fun Float.dpToPx(): Int = DensityUtils.dp2px(this)
