/*
 * Opens a routed web page by placing an H5Fragment in fl_container. The fragment's arguments come
 * from the first element of the intent's "route" Parcelable array, and they are null if that extra
 * is missing, empty or not a RouteInfo.
 */
package com.bravovel.freshstore.ui.h5webview

import android.os.Bundle
import android.os.Parcelable
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Route
import com.bravovel.freshstore.R
import com.bravovel.freshstore.base.BaseActivity
import com.bravovel.freshstore.lib.base.RouteInfo

import unnamed.H5Fragment

@Route(path = "/main/h5Activity")
class H5Activity() : BaseActivity() {

    override fun initViews() {
        var fragment = H5Fragment()
        var routeInfo:RouteInfo? =  intent.getParcelableArrayExtra("route")?.getOrNull(0) as? RouteInfo
        fragment.arguments = routeInfo?.toBundle();
        addFragment(R.id.fl_container, fragment)

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }


}
