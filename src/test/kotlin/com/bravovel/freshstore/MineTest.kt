package com.bravovel.freshstore

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.cview.ArrowItemView2
import com.bravovel.freshstore.cview.BottomBar
import com.bravovel.freshstore.cview.MessageCenterItemView
import com.bravovel.freshstore.ui.other.NickNameFragment
import com.bravovel.freshstore.ui.other.SettingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import shopserver.ShopServer
import unnamed.CategoryFragment
import unnamed.MainFragment
import unnamed.MessagePageFragment
import unnamed.MineFragment
import unnamed.RecommendFragment
import unnamed.UserInfoEditFragment

/** Job 5: the mine tab from the launcher (its rows, settings, account, a new nickname saved and shown); the message centre's rule. */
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
    }

    /** Breaks if the mine tab loses the stand-in's rows or its way to the settings, or the nickname no longer reaches user/update and the profile page. */
    @Test
    fun mineTabListsTheRowsAndANewNicknameReachesTheUserAndShowsBack() {
        val main = AppHost.launchToMain() as MainActivity
        main.findViewById<BottomBar>(R.id.bottomBar).getTab(3)!!.performClick()
        val mine = main.findFragment(MainFragment::class.java).childFragmentManager.findFragmentByTag("tab3") as MineFragment
        val rows = mine.requireView().findViewById<RecyclerView>(R.id.mineRecyclerView)
        assertTrue(AppHost.waitFor(10_000) { rows.adapter?.itemCount == 3 })
        assertTrue(AppHost.screen(main).contains("Pusat Bantuan"))

        mine.requireView().findViewById<View>(R.id.tv_setting).performClick()
        // The splash's 5-second fallback may start MainActivity once more: that start is skipped.
        val next = generateSequence { AppHost.nextStarted(5_000) }.first { it.component?.className != MainActivity::class.java.name }
        val settings = AppHost.start<SettingActivity>(next)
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
    }
}
