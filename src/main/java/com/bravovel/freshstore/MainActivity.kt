package com.bravovel.freshstore

import com.bravovel.freshstore.base.BaseActivity
import unnamed.MainFragment

/**
 * The main screen: hosts MainFragment, the tab pages with the bottom bar, and every page started
 * above it.
 */
class MainActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_main

    override fun initViews() {
        if (findFragment(MainFragment::class.java) == null) {
            loadRootFragment(R.id.fl_container, MainFragment.newInstance())
        }
    }
}
