package unnamed

import android.view.View

/** ViewUtils.kt's visibility extensions, in the object form some pages call. */
object ViewUtils {
    fun makeVisible(view: View?) = view.makeVisible()

    fun makeGone(view: View?) = view.makeGone()

    fun toggleVisible(view: View?, visible: Boolean) = view.toggleVisible(visible)
}
