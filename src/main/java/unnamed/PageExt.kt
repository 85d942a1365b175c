package unnamed

import android.view.View
import me.yokeyword.fragmentation.SupportFragment

/**
 * Closes this page: it leaves the stack with every page started above it (a page that has its own
 * closePage member, like H5Fragment, uses that one).
 */
fun SupportFragment.closePage() = popTo(javaClass, true)

/** Hides the view (GONE). */
fun View?.gone() = makeGone()

/** Shows the view (VISIBLE). */
fun View?.show() = makeVisible()
