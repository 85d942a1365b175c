package com.bravovel.freshstore

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.os.Parcel
import android.os.Looper
import android.view.View
import com.bravovel.freshstore.base.FragmentWrapperActivity
import com.bravovel.freshstore.cview.BottomBar
import com.bravovel.freshstore.lib.base.RouteInfo
import com.bravovel.freshstore.utils.LocationClient
import com.google.gson.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shopserver.ShopServer
import unnamed.AppConfig
import unnamed.AppUpdateChecker
import unnamed.EventTracker
import unnamed.MainFragment
import java.time.Duration

/** The start from the launcher intent, the deep link, and the start's rules. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private lateinit var server: ShopServer

    @Before
    fun setUp() {
        server = AppHost.startServer()
        // fcmConfig is static and set by the push-extras test; clearing it keeps earlier extras
        // from steering this test's start.
        AppConfig.fcmConfig = null
    }

    @After
    fun tearDown() {
        AppHost.finishAll()
        server.stop()
        // The location test sets latitudeText; resetting it keeps that value out of later tests.
        AppConfig.latitudeText = ""
    }

    @Test
    fun launcherOpensMainScreenWithTheStartupConfigStored() {
        // Installed before the launch, so the referrer service can be bound when the first launch
        // reads its attribution.
        playStoreAnswersInstallReferrer("utm_source=H5share&utm_medium=social&utm_content=c7&channel=wa")
        val main = AppHost.launchToMain()
        assertTrue(main is MainActivity)
        val mainFragment = (main as MainActivity).findFragment(MainFragment::class.java)
        assertNotNull(mainFragment.getBottomBar())
        assertTrue(main.findViewById<BottomBar>(R.id.bottomBar).isShown)
        assertTrue(server.requests().contains("POST app/config/startup"))
        assertEquals("https://shop.example/risk", EventTracker.getInstance().getString("key_risk_url"))
        assertEquals("021-5550100", AppConfig.servicePhone)
        assertEquals("1001", AppConfig.defaultShopId)
        // the install referrer's attribution: the first launch's report reaches the stand-in
        assertTrue(AppHost.waitFor(5_000) { server.state().has("launchReports") })
        val report = server.state().getAsJsonArray("launchReports").single().asJsonObject
        // Each expected value lines up by position with the report key in the second list, e.g.
        // utmSource must hold "H5share" and channel "wa".
        assertEquals(listOf("H5share", "c7", "social", "1", "wa"), listOf("utmSource", "utmContent", "utmMedium", "type", "channel").map { report.get(it).asString })
        assertEquals("c7", EventTracker.getInstance().getString("utm_content"))
    }

    @Test
    fun appLinkOpensTheNamedPageAboveTheMainScreen() {
        // The link carries jNo=6 and jId=21; the route is expected to hold jId as jumpId and a
        // source_type of 8.
        AppHost.start<AppLinkFilterActivity>(viewLink("https://shop.example/hatata/?jNo=6&jId=21"))
        // Two starts are expected in order: the main screen first, so the page opens above it,
        // then the wrapper page holding the route.
        val (index, page) = AppHost.started(2, 5_000)
        assertEquals(MainActivity::class.java.name, index.component!!.className)
        assertEquals(FragmentWrapperActivity::class.java.name, page.component!!.className)
        val route = page.getParcelableExtra<RouteInfo>("route")!!
        assertEquals("/main/h5", route.path)
        assertEquals("21", route.bundle.getString("jumpId"))
        assertEquals(8, route.bundle.getInt("source_type"))

        // a second link handed to the running screen opens its own page
        val link = Robolectric.buildActivity(AppLinkFilterActivity::class.java, viewLink("https://shop.example/hatata/?jNo=6&jId=21")).setup()
        // The built link activity starts its own pair; reading them here leaves only the starts
        // from newIntent for the next read.
        AppHost.started(2, 5_000)
        link.newIntent(viewLink("https://shop.example/hatata/?jNo=6&jId=22"))
        // single fails if newIntent starts no wrapper page or more than one, so this also checks
        // that exactly one page opens for the second link.
        val second = AppHost.started(2, 5_000).single { it.component!!.className == FragmentWrapperActivity::class.java.name }
        assertEquals("22", second.getParcelableExtra<RouteInfo>("route")!!.bundle.getString("jumpId"))
        link.destroy()
    }

    @Test
    fun appLinkToAMissingPageFallsBackToTheMainScreen() {
        val link = AppHost.start<AppLinkFilterActivity>(viewLink("https://shop.example/hatata/?jNo=6&jId=99"))
        // Up to two starts are waited for, but only the main screen may arrive within the three
        // seconds.
        val started = AppHost.started(2, 3_000)
        assertEquals(listOf(MainActivity::class.java.name), started.map { it.component!!.className })
        assertTrue(link.isFinishing)
    }

    @Test
    fun launcherIconFollowsTheTagTypeOfTheStartupConfig() {
        val pm = RuntimeEnvironment.getApplication().packageManager
        val tag = ComponentName(RuntimeEnvironment.getApplication(), "com.bravovel.freshstore.icon_tag")
        val tag1212 = ComponentName(RuntimeEnvironment.getApplication(), "com.bravovel.freshstore.icon_tag_1212")
        // A tagType of 1 enables the icon_tag_1212 alias and disables icon_tag; a tagType of 2
        // reverses this. The second launch checks that the switch works both ways.
        server.edit { it.getAsJsonObject("config").add("tagType", JsonPrimitive(1)) }
        AppHost.launchToMain()
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(tag1212))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(tag))
        server.edit { it.getAsJsonObject("config").add("tagType", JsonPrimitive(2)) }
        AppHost.launchToMain()
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(tag))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(tag1212))
    }

    @Test
    fun pushExtrasOfAccountPagesAreKeptOnlyForALoggedInUser() {
        // jumpType 4 with an orderId is dropped while logged out, so fcmConfig stays null.
        // jumpType 1 with a jumpId is kept without login, and jumpType 4 is kept once logged in.
        AppHost.start<SplashActivity>(AppHost.launcherIntent().putExtra("jumpType", "4").putExtra("orderId", "o1"))
        assertNull(AppConfig.fcmConfig)
        AppHost.start<SplashActivity>(AppHost.launcherIntent().putExtra("jumpType", "1").putExtra("jumpId", "21"))
        assertEquals("21", AppConfig.fcmConfig!!.jumpId)
        AppHost.logIn()
        AppHost.start<SplashActivity>(AppHost.launcherIntent().putExtra("jumpType", "4").putExtra("orderId", "o1"))
        assertEquals("o1", AppConfig.fcmConfig!!.orderId)
    }

    @Test
    fun aForcedUpdateKeepsTheAppOnTheSplash() {
        server.edit { it.getAsJsonObject("config").getAsJsonObject("updateConfig").addProperty("forceUpdate", true) }
        AppUpdateChecker.updateService.setUpdateAvailable(2)
        try {
            val splash = AppHost.start<SplashActivity>(AppHost.launcherIntent())
            // No activity may start within six seconds, so the splash never moves on.
            assertNull(AppHost.nextStarted(6_000))
            assertTrue(EventTracker.getInstance().getBoolean("forceUpdate", false))
            assertTrue(AppUpdateChecker.updateService.isImmediateFlowVisible)
            assertFalse(splash.isFinishing)
        } finally {
            // The update service is static; resetting it in finally keeps a failed assertion from
            // leaving later tests with an update pending.
            AppUpdateChecker.updateService.setUpdateNotAvailable()
        }
    }

    @Test
    fun withoutAFixTheLocationRequestEndsAfterTenSecondsWithAnEmptyPositionAndStopsAsking() {
        // With the permission granted, the request goes to the fused client instead of failing at
        // once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // A known value is set so the test can check that the empty answer does not overwrite it.
        AppConfig.latitudeText = "-6.1936"
        // the splash asks for its own position as it starts; this one is asked from the same page
        val splash = AppHost.start<SplashActivity>(AppHost.launcherIntent())
        val request = LocationClient.createLocationObservable(1000, splash) as LocationClient.LocationObservable
        val answers = request.test()
        // At 9,990 ms the request is still waiting and has emitted nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9_990))
        answers.assertNoValues()
        // Another 20 ms passes the ten-second mark: exactly one value is emitted and the stream
        // completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        answers.assertValueCount(1).assertComplete()
        // The timeout answer is an empty position with latitude 0.0.
        assertEquals(0.0, answers.values()[0].latitude, 0.0)
        // The fused client is released after the timeout, so no more updates are asked for.
        assertNull(request.fusedLocationClient)
        assertEquals("-6.1936", AppConfig.latitudeText)
    }

    @Test
    fun aServedAdShowsOnTheSplashAndSkipGoesOnToTheMainScreen() {
        server.edit { it.getAsJsonObject("splashAd").addProperty("enabled", true) }
        val splash = AppHost.start<SplashActivity>(AppHost.launcherIntent())
        assertTrue(AppHost.waitFor(5_000) { splash.findFragment(SplashAdFragment::class.java)?.isVisible == true })
        val shown = AppHost.screen(splash)
        // the stand-in's ad stays 3 seconds (field02)
        assertTrue(shown, shown.contains("fragments: [SplashAdFragment]") && shown.contains("Melompati(3)"))
        splash.findViewById<View>(R.id.skip_tv).performClick()
        // A wait of 0 reads the start that the skip has already made, with no waiting.
        assertEquals(MainActivity::class.java.name, AppHost.nextStarted(0)?.component?.className)
        assertTrue(splash.isFinishing)
        // the splash's 5-second fallback opens no second main screen
        assertNull(AppHost.nextStarted(4_000))
    }

    @Test
    fun aTapOnTheSplashAdOpensTheMainScreenAndThePageTheAdPointsAt() {
        server.edit { it.getAsJsonObject("splashAd").addProperty("enabled", true) }
        val splash = AppHost.start<SplashActivity>(AppHost.launcherIntent())
        assertTrue(AppHost.waitFor(5_000) { splash.findFragment(SplashAdFragment::class.java)?.isVisible == true })
        splash.findViewById<View>(R.id.ad_iv).performClick()
        // The tap starts two activities: the main screen, then the page the ad's route points to,
        // with jumpNo 6 and jumpId 21.
        val (index, page) = AppHost.started(2, 0)
        assertEquals(MainActivity::class.java.name, index.component!!.className)
        val route = page.getParcelableExtra<RouteInfo>("route")!!
        assertEquals("/main/h5", route.path)
        assertEquals("6", route.bundle.getString("jumpNo"))
        assertEquals("21", route.bundle.getString("jumpId"))
    }

    /** Play Store as Robolectric's package manager holds it, its referrer service answering [referrer] (the service's AIDL call). */
    private fun playStoreAnswersInstallReferrer(referrer: String) {
        val app = RuntimeEnvironment.getApplication()
        val service = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        // The Play Store package must look installed before the referrer client tries to bind its
        // service.
        val store = PackageInfo().apply {
            packageName = service.packageName
            @Suppress("DEPRECATION")
            versionCode = 80837300
            applicationInfo = ApplicationInfo().apply { packageName = service.packageName }
        }
        shadowOf(app.packageManager).installPackage(store)
        shadowOf(app.packageManager).addServiceIfNotPresent(service)
        // The intent filter lets the bind action resolve to the added service component.
        shadowOf(app.packageManager).addIntentFilterForService(service, IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"))
        // Binding to the service returns this binder, which gives the same answer whatever the
        // transaction code.
        shadowOf(app).setComponentNameAndServiceForBindService(service, object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                // Throws unless the caller wrote the referrer interface's descriptor first, as an
                // AIDL proxy does.
                data.enforceInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService")
                reply!!.writeNoException()
                // In the AIDL reply layout, 1 marks a non-null Parcelable, so the Bundle written
                // next is read as the result.
                reply.writeInt(1)
                Bundle().apply { putString("install_referrer", referrer) }.writeToParcel(reply, 0)
                return true
            }
        })
    }

    /**
     * The intent names AppLinkFilterActivity directly, so it does not depend on resolving the
     * manifest's link filters.
     */
    private fun viewLink(url: String) =
        Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClassName(RuntimeEnvironment.getApplication(), AppLinkFilterActivity::class.java.name)
}
