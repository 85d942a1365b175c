/*
 * Activity that hosts ShopCartFragment in fl_container. It finishes when any Intent posted on
 * RxBus has a HomeFragment extra equal to HomeFragment. The subscription is kept in disposables.
 */
package com.bravovel.freshstore.main.shopcart

import android.content.Intent
import com.bravovel.freshstore.R
import com.bravovel.freshstore.base.BaseActivity
import unnamed.RxBus

/**
 * Describe : 购物车
 */
class ShopCartActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_main

    override fun initViews() {
        loadRootFragment(R.id.fl_container, ShopCartFragment())
        disposables.add(RxBus.instance.ofType(Intent::class.java).subscribe {
            if ("HomeFragment" == it?.getStringExtra("HomeFragment")) {
                finish()
            }
        })
    }
}
