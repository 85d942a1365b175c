/*
 * Runs before any activity starts: it publishes the application as appContext, starts the utility
 * and router libraries, and restores the saved user id into AppConfig.
 */
package com.bravovel.freshstore

import android.app.Application
import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.Utils
import unnamed.AppConfig
import unnamed.DeviceInfo

/**
 * The application: sets up what the app's code reads from it (its context, the utilities and the
 * router), and takes back the user id of a login kept from an earlier run.
 */
class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = this
        Utils.init(this)
        ARouter.init(this)
        // When no id is saved, userId becomes an empty string, so it is never null;
        // deviceIdFallback then gets the same value.
        AppConfig.userId = DeviceInfo(this).getUserId() ?: ""
        AppConfig.deviceIdFallback = AppConfig.userId
    }

    companion object {
        @JvmStatic
        lateinit var appContext: Context
    }
}
