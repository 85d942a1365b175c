package com.bravovel.freshstore

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.base.FragmentWrapperActivity
import com.bravovel.freshstore.cview.ArrowItemView2
import com.bravovel.freshstore.cview.BottomBar
import com.bravovel.freshstore.cview.MessageCenterItemView
import com.bravovel.freshstore.cview.TitleBarView
import com.bravovel.freshstore.login.LoginActivity
import com.bravovel.freshstore.ui.other.NickNameFragment
import com.bravovel.freshstore.ui.other.SettingActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import shopserver.ShopServer
import unnamed.AppConfig
import unnamed.AppUpdateChecker
import unnamed.CategoryFragment
import unnamed.CommodityDetailFragment
import unnamed.LanguageManager
import unnamed.LanguageUtil
import unnamed.LoginChecker
import unnamed.MainFragment
import unnamed.MessageAdapter
import unnamed.MessagePageFragment
import unnamed.MineFragment
import unnamed.RecommendFragment
import unnamed.UserInfoEditFragment
import java.io.File
import java.net.URL

/** The mine tab from the launcher (its rows, settings, account, a new nickname saved and shown, the picture, the language, log out); the message centre's rule. */
@RunWith(RobolectricTestRunner::class)
class MineTest {
    private lateinit var server: ShopServer

    @Before
    fun setUp() {
        server = AppHost.startServer()
        AppHost.logIn()
    }

    @After
    fun tearDown() {
        AppHost.finishAll()
        server.stop()
        LanguageManager.saveLocale(RuntimeEnvironment.getApplication(), null)
    }

    /** The mine tab, opened from the bottom bar. */
    private fun mineTab(main: MainActivity): MineFragment {
        main.findViewById<BottomBar>(R.id.bottomBar).getTab(3)!!.performClick()
        return main.findFragment(MainFragment::class.java).childFragmentManager.findFragmentByTag("tab3") as MineFragment
    }

    /** The settings page, opened from the mine tab. */
    private fun openSettings(mine: MineFragment): SettingActivity {
        mine.requireView().findViewById<View>(R.id.tv_setting).performClick()
        // The splash's 5-second fallback may start MainActivity once more: that start is skipped.
        val next = generateSequence { AppHost.nextStarted(5_000) }.first { it.component?.className != MainActivity::class.java.name }
        return AppHost.start(next)
    }

    /** Breaks if the mine tab loses the stand-in's rows or its way to the settings, or the nickname no longer reaches user/update and the profile page. */
    @Test
    fun mineTabListsTheRowsAndANewNicknameReachesTheUserAndShowsBack() {
        val main = AppHost.launchToMain() as MainActivity
        val mine = mineTab(main)
        val rows = mine.requireView().findViewById<RecyclerView>(R.id.mineRecyclerView)
        assertTrue(AppHost.waitFor(10_000) { rows.adapter?.itemCount == 3 })
        assertTrue(AppHost.screen(main).contains("Pusat Bantuan"))

        val settings = openSettings(mine)
        settings.findViewById<View>(R.id.aiv2).performClick()
        val profile = { settings.supportFragmentManager.fragments.filterIsInstance<UserInfoEditFragment>().single().requireView() }
        assertTrue(AppHost.waitFor(5_000) { settings.findFragment(UserInfoEditFragment::class.java)?.view?.findViewById<ArrowItemView2>(R.id.aiv2_nickName)?.getTextRightValue() == "Budi" })

        profile().findViewById<View>(R.id.aiv2_nickName).performClick()
        AppHost.waitFor(5_000) { settings.findFragment(NickNameFragment::class.java)?.view != null }
        val page = settings.findFragment(NickNameFragment::class.java)!!.requireView()
        page.findViewById<EditText>(R.id.nickNameEdit).setText("Budi Santoso")
        page.findViewById<View>(R.id.nickNameSaveBtn).performClick()

        assertTrue(AppHost.waitFor(5_000) { profile().findViewById<ArrowItemView2>(R.id.aiv2_nickName).getTextRightValue() == "Budi Santoso" })
        assertTrue(server.requests().contains("POST user/update"))
        assertEquals("Budi Santoso", server.state().getAsJsonArray("users")[0].asJsonObject["nickName"].asString)
        assertTrue(AppHost.screen(settings).contains("Budi Santoso"))
    }

    /** Breaks if a picture picked for the profile no longer reaches file/upload as a file the stand-in keeps and serves, or its address no longer becomes the user's portrait. */
    @Test
    fun aPicturePickedForTheProfileIsUploadedAndBecomesThePortrait() {
        val settings = openSettings(mineTab(AppHost.launchToMain() as MainActivity))
        settings.findViewById<View>(R.id.aiv2).performClick()
        assertTrue(AppHost.waitFor(5_000) { settings.findFragment(UserInfoEditFragment::class.java)?.view != null })
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        settings.findFragment(UserInfoEditFragment::class.java)!!.requireView().findViewById<View>(R.id.rl_head).performClick()
        val pick = shadowOf(settings).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // the gallery hands back a picture
        val picture = File(settings.cacheDir, "photo.png")
        picture.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))

        val user = { synchronized(server) { server.state().getAsJsonArray("users")[0].asJsonObject } }
        assertTrue(AppHost.waitFor(10_000) { user()["portrait"].asString.startsWith(server.baseUrl() + "files/") })
        assertTrue(server.requests().containsAll(listOf("POST file/upload", "PUT user/update")))
        val upload = synchronized(server) { server.state().getAsJsonArray("uploads").single().asJsonObject }
        assertEquals("image/jpg", upload["contentType"].asString)
        // the portrait's address answers with the file the app sent: the picture as it compressed it
        val sent = settings.cacheDir.listFiles()!!.single { it.name.startsWith("compressed_") }
        assertArrayEquals(sent.readBytes(), URL(user()["portrait"].asString).readBytes())
        assertEquals(sent.length().toInt(), upload["size"].asInt)
    }

    /** Breaks if an update the store offers at the start no longer shows its prompt, or declining one that is not forced no longer leads on to the main page. */
    @Test
    fun anUpdateOfferedAtTheStartCanBeDeclinedAndTheAppGoesOn() {
        AppUpdateChecker.updateService.setUpdateAvailable(2)
        try {
            val splash = AppHost.start<SplashActivity>(AppHost.launcherIntent())
            assertTrue(AppHost.waitFor(5_000) { AppUpdateChecker.updateService.isImmediateFlowVisible })
            assertNull(AppHost.nextStarted(1_000))
            // the user declines; the store hands the flow's result back to the splash
            AppUpdateChecker.updateService.userRejectsUpdate()
            ReflectionHelpers.callInstanceMethod<Unit>(splash, "onActivityResult", ClassParameter.from(Int::class.javaPrimitiveType, 10001),
                ClassParameter.from(Int::class.javaPrimitiveType, Activity.RESULT_CANCELED), ClassParameter.from(Intent::class.java, null))
            assertEquals(MainActivity::class.java.name, AppHost.nextStarted(5_000)?.component?.className)
        } finally {
            AppUpdateChecker.updateService.setUpdateNotAvailable()
        }
    }

    /** Breaks if the language chosen in the settings stops reaching the screen's texts and the login page, or logging out keeps the token, the user id, the mine tab's user or the cart badge. */
    @Test
    fun theChosenLanguageStaysAndLoggingOutDropsTheUserAndTheCartBadge() {
        val first = openSettings(mineTab(AppHost.launchToMain() as MainActivity))
        // no language chosen yet: the texts of values/
        assertTrue(AppHost.waitFor(5_000) { first.findViewById<TextView>(R.id.mb_loginOut).text == "Log out" })
        first.findViewById<View>(R.id.aiv_language).performClick()
        // the app starts again at its main page, now in Chinese
        val main = AppHost.start<MainActivity>(generateSequence { AppHost.nextStarted(5_000) }.first { it.component?.className == MainActivity::class.java.name })
        assertEquals("zh-CN", LanguageUtil.getLanguage())
        val bar = main.findViewById<BottomBar>(R.id.bottomBar)
        assertTrue(AppHost.waitFor(10_000) { bar.getTab(2)!!.getUnreadCount() > 0 })

        val mine = mineTab(main)
        val settings = openSettings(mine)
        assertTrue(AppHost.waitFor(5_000) { settings.findViewById<TextView>(R.id.mb_loginOut).text == "退出登录" })
        settings.findViewById<View>(R.id.mb_loginOut).performClick()
        assertTrue(settings.isFinishing)
        assertFalse(LoginChecker.isLoggedIn())
        assertEquals("", AppConfig.userId)
        assertTrue(AppHost.waitFor(5_000) { bar.getTab(2)!!.getUnreadCount() == 0 })
        // back on the mine tab: the login prompt, which opens the login page with China's code
        bar.getTab(0)!!.performClick()
        bar.getTab(3)!!.performClick()
        val name = mine.requireView().findViewById<TextView>(R.id.tv_userName)
        assertEquals("登录", name.text.toString())
        name.performClick()
        val login = AppHost.start<LoginActivity>(generateSequence { AppHost.nextStarted(5_000) }.first { it.component?.className == LoginActivity::class.java.name })
        assertEquals("+86", login.findViewById<TextView>(R.id.areaTv).text.toString())
    }

    /** Breaks if the message centre's counts stop following the stand-in's unread messages, or reading one no longer marks it read there and lowers its kind's count. */
    @Test
    fun messageCentreCountsUnreadMessagesAndReadingOneLowersItsCount() {
        val main = AppHost.launchToMain() as MainActivity
        main.findViewById<BottomBar>(R.id.bottomBar).getTab(1)!!.performClick()
        val category = main.findFragment(MainFragment::class.java).childFragmentManager.fragments.filterIsInstance<CategoryFragment>().single()
        AppHost.waitFor(5_000) { category.view != null }
        category.requireView().findViewById<View>(R.id.messageView).performClick()
        assertTrue(AppHost.waitFor(5_000) { main.findFragment(RecommendFragment::class.java)?.view != null })
        val centre = main.findFragment(RecommendFragment::class.java).requireView()
        // below the kinds, the stand-in's best sellers that the cart does not hold
        assertTrue(AppHost.waitFor(5_000) { (centre.findViewById<RecyclerView>(R.id.rvRecommend).adapter?.itemCount ?: 0) > 0 })
        val badge = { id: Int -> centre.findViewById<MessageCenterItemView>(id).findViewById<TextView>(R.id.tv_messageUnread) }
        // Unread: one promotion (msg2), one logistics (msg3), no system message.
        assertTrue(AppHost.waitFor(5_000) { badge(R.id.logisticMessage).isShown && badge(R.id.logisticMessage).text == "1" })
        assertEquals("1", badge(R.id.activityMessage).text.toString())
        assertFalse(badge(R.id.systemMessage).isShown)

        centre.findViewById<View>(R.id.logisticMessage).performClick()
        assertTrue(AppHost.waitFor(5_000) { main.findFragment(MessagePageFragment::class.java)?.view?.findViewById<RecyclerView>(R.id.rvMessage)?.findViewHolderForAdapterPosition(0) != null })
        val messages = main.findFragment(MessagePageFragment::class.java)
        assertTrue(AppHost.screen(main).contains("Pesanan siap diambil"))
        messages.requireView().findViewById<RecyclerView>(R.id.rvMessage).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val msg3 = { server.state().getAsJsonArray("messages").map { it.asJsonObject }.first { it["id"].asString == "msg3" } }
        assertTrue(AppHost.waitFor(5_000) { msg3()["read"].asInt == 1 })

        messages.pop()
        assertTrue(AppHost.waitFor(5_000) { !badge(R.id.logisticMessage).isShown })
        assertEquals("1", badge(R.id.activityMessage).text.toString())

        // a message with a page opens it: the promotion about Apel Fuji opens the product's details
        centre.findViewById<View>(R.id.activityMessage).performClick()
        val promotions = { main.findFragment(MessagePageFragment::class.java)?.view?.findViewById<RecyclerView>(R.id.rvMessage) }
        assertTrue(AppHost.waitFor(5_000) { (promotions()?.adapter as MessageAdapter?)?.data?.any { it.title == "Apel Fuji baru tiba" } == true })
        val row = (promotions()!!.adapter as MessageAdapter).data.indexOfFirst { it.title == "Apel Fuji baru tiba" }
        AppHost.waitFor(5_000) { promotions()!!.findViewHolderForAdapterPosition(row) != null }
        promotions()!!.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        val page = AppHost.start<FragmentWrapperActivity>(generateSequence { AppHost.nextStarted(5_000) }.first { it.component?.className == FragmentWrapperActivity::class.java.name })
        assertTrue(AppHost.waitFor(5_000) { page.findFragment(CommodityDetailFragment::class.java) != null && page.findViewById<TextView>(R.id.goodsNameTv)?.text?.toString() == "Apel Fuji" })

        // recreated by the system, the promotions page keeps its kind
        val again = AppHost.recreate(main) as MainActivity
        assertTrue(AppHost.waitFor(5_000) { again.findFragment(MessagePageFragment::class.java)?.view?.findViewById<TitleBarView>(R.id.tbvTitle)?.titleView?.text?.toString() == "Promotions" })
    }
}
