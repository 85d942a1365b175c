/*
 * Hosts a single UpdateFragment in the container of the activity_login layout under the route
 * /main/setting, with SensorsData automatic screen-view tracking turned off for it.
 */
package com.bravovel.freshstore.ui.other

import com.alibaba.android.arouter.facade.annotation.Route
import com.bravovel.freshstore.R
import com.bravovel.freshstore.base.BaseActivity
import com.sensorsdata.analytics.android.sdk.SensorsDataIgnoreTrackAppViewScreen
import unnamed.UpdateFragment

@SensorsDataIgnoreTrackAppViewScreen
@Route(path = "/main/setting")
class SettingActivity : BaseActivity() {
    override fun getLayoutId(): Int
        = R.layout.activity_login

    override fun initViews() {
        // The fragment is added only when findFragment returns null, so a fragment that is already
        // present is not added a second time.
        if (findFragment(UpdateFragment::class.java) == null) {
            addFragment(
                R.id.fl_container,
                UpdateFragment.Factory.newInstance()
            )
        }
    }

}
