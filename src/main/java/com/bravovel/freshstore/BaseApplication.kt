package com.bravovel.freshstore

import android.app.Application
import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.Utils

/**
 * The application: sets up what the app's code reads from it (its context, the utilities and the
 * router).
 */
class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = this
        Utils.init(this)
        ARouter.init(this)
    }

    companion object {
        @JvmStatic
        lateinit var appContext: Context
    }
}
