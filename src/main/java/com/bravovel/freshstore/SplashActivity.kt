/*
 * Runs the launch screen: it stores push jump data, logs a launch event, checks for an in-app
 * update, requests location and loads the startup configuration, then moves on to an ad page or
 * MainActivity. Several paths can end the screen: the update check's success, failure or error,
 * the update flow's result, a failed startup-config request, and a 5-second timer. goToNextPage
 * sets nextPageStarted on its first call, so the hand-off is scheduled only once, and the 5-second
 * timer then stands down. Config values go into AppConfig, EventTracker and SpUtil for later
 * screens, and the stored forceUpdate flag decides whether a refused update closes the app. Timer
 * and network subscriptions are added to disposables.
 */
package com.bravovel.freshstore

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import com.appsflyer.AppsFlyerLib
import com.blankj.utilcode.util.LogUtils
import com.bravovel.freshstore.base.BaseActivity
import com.bravovel.freshstore.bean.AddressBean
import com.bravovel.freshstore.data.DetectPackageConfig
import com.bravovel.freshstore.data.FCMBean
import com.bravovel.freshstore.lib.base.entities.LayoutDetailBean
import com.bravovel.freshstore.utils.LocationClient
import com.google.android.play.core.appupdate.AppUpdateManager
import io.reactivex.Observable
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker
import me.jessyan.autosize.internal.CancelAdapt
import org.json.JSONException
import org.json.JSONObject
import unnamed.AppConfig
import unnamed.ApiClient
import unnamed.ApiService
import unnamed.AppUpdateChecker
import unnamed.DeviceInfo
import unnamed.EventTracker
import unnamed.HomeApi
import unnamed.InstallReferrerTracker
import unnamed.JsonUtils
import unnamed.LoginChecker
import unnamed.MainModuleRouter
import unnamed.PermissionHelper
import me.yokeyword.fragmentation.ISupportFragment
import unnamed.SpUtil
import unnamed.SplashPresenter
import unnamed.isNotEmpty
import unnamed.Timers
import unnamed.subscribeStringResult
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * Implements ScreenAutoTracker, so the analytics SDK takes this screen's properties from
 * getTrackProperties and gets a null URL from getScreenUrl.
 */
class SplashActivity :
    BaseActivity(),
    ScreenAutoTracker,
    CancelAdapt {
    /**
     * Created lazily on first use. It is started at the top of initViews and released in
     * onDestroy.
     */
    private val helper by lazy { SplashPresenter(this) }

    /**
     * Set by checkAppUpdate and reused by onResume. It stays null until that check runs, or when
     * AppUpdateChecker.create returns null, and in that case onResume skips the update re-check.
     */
    var appUpdateManager: AppUpdateManager? = null

    /**
     * Only goToNextPage sets this, on its first call, and nothing resets it. Later calls return
     * early, and the 5-second fallback in initViews reads it to avoid opening a second page.
     */
    @Volatile
    private var nextPageStarted = false

    /**
     * Chooses which launcher component is enabled from the server's tagType. For example, 2
     * enables icon_tag and disables icon_tag_1212, and 1 does the reverse. 3 is the default when
     * the field is missing and returns before touching either component. Any other value, such as
     * 0, disables both. Each component is written only when its current state differs from the
     * target. DONT_KILL_APP lets the change apply without stopping the running process.
     */
    private fun updateLauncherIcon(tagType: Int) {
        try {
            if (tagType == 3) {
                return
            }
            val packageManager = packageManager
            val componentName1 =
                ComponentName(baseContext, "com.bravovel.freshstore.icon_tag")
            if (packageManager.getComponentEnabledSetting(componentName1) !=
                if (tagType == 2) {
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                } else {
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                }
            ) {
                packageManager.setComponentEnabledSetting(
                    componentName1,
                    if (tagType == 2) {
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    } else {
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    },
                    PackageManager.DONT_KILL_APP,
                )
            }
            val componentName =
                ComponentName(baseContext, "com.bravovel.freshstore.icon_tag_1212")
            if (packageManager.getComponentEnabledSetting(componentName) !=
                if (tagType == 1) {
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                } else {
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                }
            ) {
                packageManager.setComponentEnabledSetting(
                    componentName,
                    if (tagType == 1) {
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    } else {
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    },
                    PackageManager.DONT_KILL_APP,
                )
            }
        } catch (e: Exception) {
            // A failure here, such as a component the package manager does not know, is only
            // printed, so the startup-config handler goes on.
            e.printStackTrace()
        }
    }

    @SuppressLint("CheckResult")
    override fun initViews() {
        // Runs before the brought-to-front check, so an instance that closes at once still has its
        // presenter started and then released in onDestroy.
        helper.start()
        // An intent carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT closes this screen at once. The update
        // check, fallback timer, location and config requests are then never started.
        if ((intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish()
            return
        }
        try {
            // If setting up the update check throws, the hand-off starts right away instead of
            // waiting for an update result.
            checkAppUpdate()
        } catch (e: Exception) {
            goToNextPage()
            e.printStackTrace()
        }
        // Fallback after 5 seconds: opens MainActivity unless a forced update was stored. It is
        // skipped once goToNextPage has run, since that path starts the next page itself.
        disposables.add(
            Observable.timer(5, TimeUnit.SECONDS)
                .subscribe {
                    if (!nextPageStarted && !EventTracker.getInstance().getBoolean(
                            "forceUpdate",
                            false,
                        )
                    ) {
                        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                        finish()
                    }
                },
        )
        // Location and startup config are requested right after the update check is launched. They
        // do not wait for its outcome, so they run alongside the timers.
        requestLocation()
        loadStartupConfig()
    }

    @Throws(JSONException::class)
    override fun getTrackProperties(): JSONObject {
        val propertyJSONObject = JSONObject()
        propertyJSONObject.put("\$title", "启动页")
        return propertyJSONObject
    }

    private fun enableSplashComponent() {
        packageManager.setComponentEnabledSetting(
            componentName,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP,
        )
        packageManager.setComponentEnabledSetting(
            ComponentName(this@SplashActivity, "$packageName.SplashActivity"),
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            0,
        )
    }

    private fun enableAliasComponent() {
        packageManager.setComponentEnabledSetting(
            componentName,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP,
        )
        packageManager.setComponentEnabledSetting(
            ComponentName(this@SplashActivity, "$packageName.alias"),
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            0,
        )
    }

    /**
     * Asks Play for update info and branches on its availability code. If create returns null, no
     * listener is attached here. Moving on is then left to the 5-second timer, or to
     * goToNextPage's other callers.
     */
    private fun checkAppUpdate() {
        this.appUpdateManager = AppUpdateChecker.create(this@SplashActivity)
        val appUpdateManager = this.appUpdateManager
        if (appUpdateManager != null) {
            val updateInfoTask = appUpdateManager.appUpdateInfo
            // Availability code 2 opens the update flow with request code 10001, and its outcome
            // comes back in onActivityResult. Every other code, a failed info query and a throw
            // while starting the flow all go to goToNextPage.
            updateInfoTask.addOnSuccessListener { updateInfo ->
                if (updateInfo.updateAvailability() == 2) {
                    try {
                        appUpdateManager.startUpdateFlowForResult(updateInfo, 1, this@SplashActivity, 10001)
                    } catch (e: Exception) {
                        goToNextPage()
                        e.printStackTrace()
                    }
                } else {
                    goToNextPage()
                }
            }
            updateInfoTask.addOnFailureListener {
                goToNextPage()
            }
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only request 10001, and only results other than RESULT_OK. A cancelled flow
        // finishes the activity when a stored forceUpdate is true; otherwise the normal hand-off
        // goes on. RESULT_OK does nothing here.
        if (requestCode == 10001) {
            if (resultCode != RESULT_OK) {
                if (EventTracker.getInstance().getBoolean(
                        "forceUpdate",
                        false,
                    )
                ) {
                    finish()
                } else {
                    goToNextPage()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = intent.extras
        // Each extra defaults to an empty string when the bundle or the key is missing, so FCMBean
        // never gets a null field from here.
        val jumpType = bundle?.getString("jumpType") ?: ""
        val jumpUrl = bundle?.getString("jumpUrl") ?: ""
        val param = bundle?.getString("param") ?: ""
        val jumpNo = bundle?.getString("jumpNo") ?: ""
        val jumpId = bundle?.getString("jumpId") ?: ""
        val orderId = bundle?.getString("orderId") ?: ""
        val productId = bundle?.getString("productId") ?: ""
        val pushId = bundle?.getString("pushId") ?: ""
        val items = bundle?.getString("items") ?: ""
        // Nothing is stored when jumpType is empty. A value already held in AppConfig.fcmConfig
        // then stays as it was.
        if (jumpType.isNotEmpty()) {
            // Jump types 4, 8, 9, 10, 11, 12 and 13 are kept only for a logged-in user. Any other
            // non-empty type is always stored.
            if (jumpType == "4" || jumpType == "8" || jumpType == "9" || jumpType == "10" || jumpType == "11" || jumpType == "12" || jumpType == "13") {
                if (LoginChecker.isLoggedIn()) {
                    AppConfig.fcmConfig =
                        FCMBean(
                            jumpType,
                            jumpUrl,
                            param,
                            jumpNo,
                            jumpId,
                            orderId,
                            productId,
                            pushId,
                            items,
                        )
                }
            } else {
                AppConfig.fcmConfig =
                    FCMBean(
                        jumpType,
                        jumpUrl,
                        param,
                        jumpNo,
                        jumpId,
                        orderId,
                        productId,
                        pushId,
                        items,
                    )
            }
        }
        // Every launch logs an af_ad_view event whose af_event_start value is LAUNCH.
        val eventValue: MutableMap<String, Any> =
            HashMap()
        eventValue["af_event_start"] = "LAUNCH"
        AppsFlyerLib.getInstance().logEvent(
            applicationContext,
            "af_ad_view",
            eventValue,
        )
        // the install referrer's attribution, and the first launch's report
        InstallReferrerTracker(applicationContext).startConnection()
    }

    override fun onDestroy() {
        super.onDestroy()
        helper.release()
    }

    @SuppressLint("CheckResult")
    override fun onResume() {
        super.onResume()
        try {
            val extras = intent.extras
            LogUtils.d("======>" + extras?.get("data"))
            val appUpdateManager = this.appUpdateManager
            if (appUpdateManager != null) {
                // Each resume asks for update info again. Availability code 3 restarts the update
                // flow with the same request code 10001, so its result still reaches
                // onActivityResult. Errors here are only printed and never trigger a hand-off.
                appUpdateManager.appUpdateInfo
                    .addOnSuccessListener { updateInfo ->
                        if (updateInfo.updateAvailability() == 3) {
                            try {
                                appUpdateManager.startUpdateFlowForResult(updateInfo, 1, this@SplashActivity, 10001)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun loadStartupConfig() {
        val params =
            ArrayMap<String, Any>()
        // The address lookup runs only when checkLogin, called with false, reports a logged-in
        // user. It sends the longitude and latitude currently held in AppConfig.
        if (LoginChecker.checkLogin(
                this,
                false,
            )
        ) {
            params["longitude"] = AppConfig.getLongitude()
            params["latitude"] = AppConfig.getLatitude()
            val call =
                ApiClient.getInstance()
                    .create(
                        ApiService::class.java,
                    ).queryAddress(
                        params,
                    )
            call.subscribeStringResult(
                { result ->
                    try {
                        result?.let {
                            val bean =
                                JsonUtils.fromJson(
                                    result,
                                    AddressBean::class.java,
                                )
                            // An empty or missing shopId leaves the current AppConfig.shopId
                            // unchanged. pickPointId, by contrast, is written even when it is
                            // null.
                            if (!TextUtils.isEmpty(bean.dataInfo?.shopId)) {
                                AppConfig.shopId = bean.dataInfo?.shopId
                            }
                            SpUtil.putString(this, "pickPointId", bean.dataInfo?.pickPointId)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                },
                { },
                disposables,
            )
        }
        val call1 =
            ApiClient
                .getInstance()
                .create(
                    HomeApi::class.java,
                ).getStartupConfig()
        // Only a failed request calls goToNextPage here. A successful reply, whatever its
        // returnCode, leaves the hand-off to the update check or the timers.
        call1.subscribeStringResult(
            onSuccess = { result ->
                try {
                    result?.let {
                        val jsonObject = JSONObject(result)
                        // Values are applied only when returnCode is exactly 200000 and dataInfo
                        // is an object. Any other reply changes nothing.
                        if (jsonObject.optString("returnCode") ==
                            "200000"
                        ) {
                            val dataInfo = jsonObject.optJSONObject("dataInfo")
                            if (dataInfo != null) {
                                //客服电话
                                AppConfig.serviceHours =
                                    dataInfo.optString("customerServiceTime")
                                AppConfig.servicePhone =
                                    dataInfo.optString("customerServicePhone")
                                AppConfig.lastCity = dataInfo.optString("dbredirect")
                                AppConfig.GROUP_CENTER_BANNERS = dataInfo.optString("foremanBanner")
                                // A missing tagType reads as 3, which leaves both launcher
                                // components as they are.
                                updateLauncherIcon(dataInfo.optInt("tagType", 3))
                                val defaultShop = dataInfo.optString("defaultShopId")
                                val riskUrl =
                                    dataInfo.optString("riskUrl")
                                val riskConfigUrl =
                                    dataInfo.optString("riskConfigUrl")
                                val riskConnectType =
                                    dataInfo.optString("riskConnectType")
                                // Unlike the opt reads, getInt throws when mapSearchMode is
                                // missing or not a number. The catch below then ends the handler,
                                // so none of the later values are stored.
                                val googlePlace =
                                    dataInfo.getInt("mapSearchMode")
                                // 设置风控地址
                                EventTracker.getInstance().putString(
                                    "key_risk_url",
                                    riskUrl,
                                )
                                EventTracker.getInstance().putString(
                                    "key_risk_config_url",
                                    riskConfigUrl,
                                )
                                EventTracker.getInstance().putString(
                                    "key_risk_connect_type",
                                    riskConnectType,
                                )
                                EventTracker.getInstance().putInt(
                                    "key_place_auto_search",
                                    googlePlace,
                                )
                                // The default shop id is written to three places: AppConfig,
                                // DeviceInfo and EventTracker.
                                AppConfig.defaultShopId = defaultShop
                                DeviceInfo(
                                    this@SplashActivity.applicationContext,
                                ).setDefaultShopId(
                                    defaultShop,
                                )
                                EventTracker.getInstance().putString(
                                    "defaultShopId",
                                    defaultShop,
                                )
                                val updateConfig =
                                    dataInfo.optJSONObject("updateConfig")
                                // forceUpdate is written only when updateConfig is present, and
                                // optBoolean yields false when the key is absent. This stored
                                // value is what the 5-second timer and onActivityResult read.
                                if (updateConfig != null) {
                                    EventTracker.getInstance().putBoolean(
                                        "forceUpdate",
                                        updateConfig.optBoolean("forceUpdate"),
                                    )
                                }
                                val detectPackageConfig =
                                    dataInfo.optString("detectPackageConfig")
                                AppConfig.detectPackageConfig =
                                    JsonUtils.fromJson(
                                        detectPackageConfig,
                                        DetectPackageConfig::class.java,
                                    )
                                val suspendingBallSizeStr =
                                    dataInfo.optString("suspendingBallSize")
                                EventTracker.getInstance().putString(
                                    "key_home_float_button_size",
                                    suspendingBallSizeStr,
                                )
                                val customerServicePhone =
                                    dataInfo.optString("customerServicePhone2")
                                EventTracker.getInstance().putString(
                                    "key_customer_service_phone",
                                    customerServicePhone,
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            },
            onError = {
                goToNextPage()
            },
            disposables = disposables,
        )
    }

    /**
     * Opens MainActivity and closes the splash so it is not left on the back stack.
     */
    private fun goToMain() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    @SuppressLint("CheckResult")
    private fun requestLocation() {
        // Runs only when location permission is already granted. The result is only logged here.
        if (PermissionHelper.hasLocationPermission(this)) {
            disposables?.add(
                LocationClient
                    .createLocationObservable(
                        1000,
                        this,
                    ).subscribe {
                        LogUtils.d("定位成功" + it.address)
                    },
            )
        }
    }

    /**
     * Two subscriptions run in parallel. One records whatever ad detail fetchAdDetail emits, and
     * the other waits 2 seconds and then decides. For example, a detail that arrives before the
     * timer fires opens the ad page. If none has arrived by then, MainActivity opens.
     */
    private fun goToNextPage() {
        if (nextPageStarted) return
        nextPageStarted = true
        // A local variable shared by the two subscriptions below. The fetch writes it and the
        // timer reads it.
        var layoutDetail: LayoutDetailBean? = null
        this.disposables.add(
            Timers
                .fetchAdDetail(1500L)
                .subscribe { detail ->
                    layoutDetail = detail
                },
        )
        // After the delay, show the ad page if its data has arrived, otherwise open the main page
        this.disposables.add(
            Observable.timer(2, TimeUnit.SECONDS)
                .subscribe {
                    try {
                        val detail = layoutDetail
                        // Only a detail already present when the timer fires is used. One that
                        // arrives later is stored but ignored.
                        if (detail != null) {
                            val navigation = MainModuleRouter.getInstance().build("/main/ad")
                                    .withParcelable("ad", detail)
                                    .navigation()
                            val fragment = navigation as? ISupportFragment
                            // The ad page is loaded into R.id.container of this activity. If the
                            // route does not yield an ISupportFragment, the method still returns,
                            // so goToMain is not called on this path.
                            if (fragment != null) {
                                loadRootFragment(R.id.container, fragment)
                            }
                            return@subscribe
                        }
                        goToMain()
                    } catch (error: Exception) {
                        error.printStackTrace()
                        // Any error while building or loading the ad page falls back to
                        // MainActivity.
                        goToMain()
                    }
                },
        )
    }

    override fun getScreenUrl(): String? = null

    override fun getLayoutId() = R.layout.activity_splash
}
