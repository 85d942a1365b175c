package unnamed

import android.view.View
import com.blankj.utilcode.util.BarUtils

/** Gives a page's status-bar placeholder view the status bar's height. */
fun BaseFragment.setStatusBarView(view: View?) {
    val params = view?.layoutParams ?: return
    params.height = BarUtils.getStatusBarHeight()
    view.layoutParams = params
}

/** The page's status-bar placeholder (setStatusBarView). */
fun BaseFragment.initStatusBar(view: View?) = setStatusBarView(view)
