package com.bravovel.freshstore.base

import com.bravovel.freshstore.R
import com.bravovel.freshstore.lib.base.RouteInfo
import me.yokeyword.fragmentation.ISupportFragment
import unnamed.MainModuleRouter

/**
 * Shows the page that the "route" extra names (a RouteInfo) on its own, outside the main screen.
 */
class FragmentWrapperActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_main

    override fun initViews() {
        val route = intent.getParcelableExtra<RouteInfo>("route")
        val fragment = route?.let { MainModuleRouter.getInstance().build(it.path).with(it.bundle).navigation(this) }
        if (fragment !is ISupportFragment) {
            finish()
        } else if (supportFragmentManager.findFragmentById(R.id.fl_container) == null) {
            // A page restored after the activity is recreated stays, and no second one is loaded.
            loadRootFragment(R.id.fl_container, fragment)
        }
    }
}
