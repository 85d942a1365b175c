/*
 * Adds ServiceFragment into fl_container of the login layout, and skips it when one is already
 * there, so a recreated activity does not stack a second copy.
 */
package com.bravovel.freshstore.ui.other

import com.bravovel.freshstore.R
import com.bravovel.freshstore.base.BaseActivity
import unnamed.ServiceFragment

/** Customer service on its own screen: the online service page (ServiceFragment). */
class KefuActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_login

    override fun initViews() {
        if (findFragment(ServiceFragment::class.java) == null) {
            addFragment(R.id.fl_container, ServiceFragment())
        }
    }
}
