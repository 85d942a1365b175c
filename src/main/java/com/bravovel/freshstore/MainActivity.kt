/*
 * Single-activity shell: BaseActivity shows activity_main, and initViews makes MainFragment the
 * root of fl_container. Answers to the location permission request are not handled here; they are
 * passed on over RxBus to whichever pages listen.
 */
package com.bravovel.freshstore

import android.content.Intent
import android.content.pm.PackageManager
import com.bravovel.freshstore.base.BaseActivity
import unnamed.MainFragment
import unnamed.PermissionHelper
import unnamed.RxBus

/**
 * The main screen: hosts MainFragment, the tab pages with the bottom bar, and every page started
 * above it.
 */
class MainActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_main

    override fun initViews() {
        // When the activity is recreated, the fragment manager brings MainFragment back by itself,
        // so a root is loaded only when none is found; loading again would add a second one.
        if (findFragment(MainFragment::class.java) == null) {
            loadRootFragment(R.id.fl_container, MainFragment.newInstance())
        }
    }

    /**
     * The answer to the location permission request (PermissionHelper.REQUEST_LOCATION) goes to the
     * pages on RxBus as an Intent: requestCode, and isRefuse when no location permission was given.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PermissionHelper.REQUEST_LOCATION) {
            RxBus.instance.post(Intent().putExtra("requestCode", requestCode)
                .putExtra("isRefuse", grantResults.none { it == PackageManager.PERMISSION_GRANTED }))
        }
    }
}
