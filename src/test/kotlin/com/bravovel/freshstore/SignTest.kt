package com.bravovel.freshstore

import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.bravovel.freshstore.base.FragmentWrapperActivity
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer
import unnamed.SignFragment
import unnamed.SignRewardDialog
import java.time.LocalDate

/** Daily sign-in: the week from the stand-in, signing today once, the gifts. */
@RunWith(RobolectricTestRunner::class)
class SignTest {
    private lateinit var server: ShopServer
    private val today = LocalDate.now()
    private val todayTab = today.dayOfWeek.value - 1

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

    /** Breaks if the mine tab's sign-in stops showing the week, signing today stops reaching the stand-in with the day's gift, or a second sign the same day is let through. */
    @Test
    fun signingTodayGetsTheDaysGiftOnceAndASecondSignIsRefused() {
        giftToday("""{"weekday": ${today.dayOfWeek.value}, "giftId": 501, "couponName": "Hadiah", "preferentialType": "1", "value": 5000, "discount": 0, "promotionDesc": "Hemat Rp5.000", "useThreshold": 50000, "validDays": 7}""")
        val sign = openSignPage()
        val page = sign.requireView()
        assertTrue(giftShown(page, todayTab))
        assertEquals(sign.getString(R.string.sign_now), page.findViewById<TextView>(R.id.tv_sign).text.toString())

        page.findViewById<View>(R.id.tv_sign).performClick()
        val reward = { sign.childFragmentManager.fragments.filterIsInstance<SignRewardDialog>().firstOrNull()?.view }
        assertTrue(AppHost.waitFor(5_000) { reward() != null })
        assertEquals("恭喜获得了", reward()!!.findViewById<TextView>(R.id.tv_message).text.toString())
        assertEquals("5000", reward()!!.findViewById<TextView>(R.id.tv_coupon1_value).text.toString())
        assertEquals("已签到", page.findViewById<TextView>(R.id.tv_sign).text.toString())
        assertEquals(listOf(today.toString()), user()["signDays"].asJsonArray.map { it.asString })
        assertEquals("Hadiah", user()["coupons"].asJsonArray.single().asJsonObject["couponName"].asString)

        // the button takes no more taps; a sign that still comes is refused by the stand-in
        page.findViewById<View>(R.id.tv_sign).performClick()
        assertTrue(AppHost.waitFor(5_000) { ShadowToast.getTextOfLatestToast() == "Kamu sudah masuk hari ini" })
        assertEquals(1, user()["signDays"].asJsonArray.size())
        assertEquals(1, user()["coupons"].asJsonArray.size())
    }

    /** Breaks if the days signed in a row stop counting the days before today, or the plain sign's dialog stops telling them. */
    @Test
    fun theDaysInARowCountTheDaysBeforeToday() {
        giftToday(null)
        server.edit { it.getAsJsonArray("users")[0].asJsonObject.add("signDays", JsonArray().apply { add(today.minusDays(1).toString()); add(today.minusDays(2).toString()); add(today.minusDays(4).toString()) }) }
        val sign = openSignPage()
        val page = sign.requireView()
        assertEquals("2", page.findViewById<TextView>(R.id.tv_hit).text.toString())
        assertEquals("待签到", status(page, todayTab))
        if (todayTab >= 1) assertEquals("已签到", status(page, todayTab - 1))

        page.findViewById<View>(R.id.tv_sign).performClick()
        assertTrue(AppHost.waitFor(5_000) { page.findViewById<TextView>(R.id.tv_hit).text.toString() == "3" })
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("已连续签到 3 days", dialog.window!!.decorView.findViewById<TextView>(R.id.tv_des).text.toString())
        assertFalse(page.findViewById<View>(R.id.tv_msg).isShown)
        assertTrue(AppHost.waitFor(5_000) { status(page, todayTab) == "已签到" })
    }

    /** Breaks if a gift day's tab no longer shows its coupon ahead of the day, worded as still to come, a discount as its tenths. */
    @Test
    fun aGiftTabShowsItsCouponAsStillToCome() {
        giftToday("""{"weekday": ${today.dayOfWeek.value}, "giftId": 502, "couponName": "Hadiah", "preferentialType": "2", "value": 0, "discount": 85, "promotionDesc": "Diskon 15%", "useThreshold": 80000, "validDays": 7}""")
        val sign = openSignPage()
        val tab = sign.requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(todayTab)!!.customView!!
        tab.findViewById<View>(R.id.ll_sign).performClick()
        val reward = { sign.childFragmentManager.fragments.filterIsInstance<SignRewardDialog>().firstOrNull()?.view }
        assertTrue(AppHost.waitFor(5_000) { reward() != null })
        assertEquals("恭喜即将获得", reward()!!.findViewById<TextView>(R.id.tv_message).text.toString())
        assertEquals("8.5", reward()!!.findViewById<TextView>(R.id.tv_coupon1).text.toString())
        assertEquals("Diskon 15%", reward()!!.findViewById<TextView>(R.id.tv_couponName1).text.toString())
        assertFalse(user().has("signDays"))

        // recreated by the system, the page shows the same gift again
        val again = AppHost.recreate(sign.requireActivity()) as FragmentWrapperActivity
        val restored = { again.findFragment(SignFragment::class.java)?.childFragmentManager?.fragments?.filterIsInstance<SignRewardDialog>()?.firstOrNull()?.view }
        assertTrue(AppHost.waitFor(5_000) { restored() != null })
        assertEquals("Diskon 15%", restored()!!.findViewById<TextView>(R.id.tv_couponName1).text.toString())
    }

    /** The stand-in's gift days: only the one given (none for null). */
    private fun giftToday(gift: String?) = server.edit {
        it.getAsJsonObject("signIn").add("gifts", JsonArray().apply { if (gift != null) add(JsonParser.parseString(gift)) })
    }

    /** From the launcher to the mine tab's daily sign-in, once its week is shown. */
    private fun openSignPage(): SignFragment {
        val main = AppHost.launchToMain() as MainActivity
        Pages.mineTab(main).requireView().findViewById<View>(R.id.tv_dailySign).performClick()
        val page = AppHost.start<FragmentWrapperActivity>(Pages.nextPage())
        val sign = page.findFragment(SignFragment::class.java)!!
        assertTrue(AppHost.waitFor(5_000) { sign.requireView().findViewById<TabLayout>(R.id.tab_layout).tabCount == 7 })
        return sign
    }

    private fun tab(page: View, index: Int) = page.findViewById<TabLayout>(R.id.tab_layout).getTabAt(index)!!.customView!!

    private fun status(page: View, index: Int): String = tab(page, index).findViewById<TextView>(R.id.text_status).let { if (it.isShown) it.text.toString() else "" }

    private fun giftShown(page: View, index: Int) = tab(page, index).findViewById<View>(R.id.iv_gift).isShown

    private fun user() = server.state().getAsJsonArray("users")[0].asJsonObject
}
