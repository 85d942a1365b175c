package unnamed

import android.view.View

/** A string resource read through the view's context. */
fun View.getString(resId: Int): String = context.getString(resId)
