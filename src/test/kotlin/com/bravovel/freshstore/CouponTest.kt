/*
 * Robolectric tests that drive the real activities against a local ShopServer, then check both the
 * screen and the server's JSON state for coupon collection, code redemption, the state tabs and
 * coupon use. Every test gets a server from setUp with the seed user logged in and holdPosition
 * on, and tearDown finishes the activities and stops that server. Data seeded with give has to be
 * written before launchToMain, so the app's first load already sees it. The private helpers chain
 * together: myCoupons opens the selector from the mine tab, page selects a pager tab and returns
 * its fragment, and rows reads that page's adapter, while held reads the server's copy of the
 * user's coupons.
 */
package com.bravovel.freshstore

import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bravovel.freshstore.cview.BottomBar
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer
import unnamed.CollectBillsFragment
import unnamed.CommonDialog
import unnamed.CouponAdapter
import unnamed.FragmentSelector
import unnamed.MainFragment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Coupons collected from the home's coupon block or by a code, my coupons by state, and where a coupon is used. */
@RunWith(RobolectricTestRunner::class)
class CouponTest {
    /**
     * Assigned in setUp and stopped in tearDown; held, give and the request-log assertions all
     * read this instance.
     */
    private lateinit var server: ShopServer

    @Before
    fun setUp() {
        // The server is started before the login and before any activity is launched in a test
        // body.
        server = AppHost.startServer()
        AppHost.logIn()
        // Turned on last here and turned off last in tearDown, after the server has stopped.
        AppHost.holdPosition(true)
    }

    @After
    fun tearDown() {
        // Activities are finished before the server is stopped.
        AppHost.finishAll()
        server.stop()
        AppHost.holdPosition(false)
    }

    @Test
    fun aCouponCollectedFromTheHomeBlockOnceIsListedInMyUnusedCoupons() {
        // The cast gives access to findFragment and findViewById on the concrete activity used by
        // the helpers.
        val main = AppHost.launchToMain() as MainActivity
        // the home's coupon block (typeNo 4, row 3) offers HEMAT10 and ONGKIR0
        val coupon = HomeTest.blockList(main, 3, R.id.couponRecyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        // The first coupon of the block is HEMAT10.
        coupon.performClick()
        // The whole list of (alias, state) pairs is compared, so a duplicate or extra coupon on
        // the server also keeps this wait from passing.
        assertTrue(AppHost.waitFor(5_000) { held().map { it["alias"].asString to it["state"].asString } == listOf("HEMAT10" to "unused") })
        assertTrue(AppHost.waitFor(5_000) { toast() == "Coupon collected" })
        // its quota is one: a second tap is refused
        coupon.performClick()
        assertTrue(AppHost.waitFor(5_000) { toast() == "Kupon sudah diambil" })
        // The count is still one after the refusal toast, so the second tap added nothing to the
        // server's state.
        assertEquals(1, held().size)

        // The selector is opened only after the claim is on the server, so tab 0 loads with the
        // coupon already held.
        val selector = myCoupons(main)
        // rows reads couponName from the tab's adapter data, so this compares display names, not
        // aliases.
        assertTrue(AppHost.waitFor(5_000) { rows(selector, 0) == listOf("Hemat Rp10.000") })
        val shown = AppHost.screen(main)
        // The screen dump is passed as the failure message, so a failed check prints what was on
        // screen.
        assertTrue(shown, listOf("Unused", "Hemat Rp10.000", "Rp10.000", "Min. belanja Rp50.000").all { shown.contains(it) })
        // no used coupon: that tab shows its empty view
        assertTrue(AppHost.waitFor(5_000) { texts(page(selector, 1).view).contains(main.getString(R.string.sailors_shop_coupon_no_related_data)) })
    }

    /** Breaks if a coupon collected without a login reaches the stand-in, or the home's coupon block stops sending the user to the login. */
    @Test
    fun collectingACouponFromTheHomeAsksForALoginFirst() {
        // With the token removed and written synchronously by commit before launch, the app starts
        // logged out even though setUp logged in.
        RuntimeEnvironment.getApplication().getSharedPreferences("share_date", 0).edit().remove("token").commit()
        val main = AppHost.launchToMain() as MainActivity
        // The tap is on position 1, the second coupon of the block.
        HomeTest.blockList(main, 3, R.id.couponRecyclerView).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The splash's 5-second fallback may start MainActivity once more: that start is skipped.
        val next = generateSequence { AppHost.nextStarted(5_000) }.first { it.component?.className != MainActivity::class.java.name }
        // The started activity is matched by class name as a string, so LoginActivity itself need
        // not be imported.
        assertEquals("com.bravovel.freshstore.login.LoginActivity", next.component?.className)
        // No claim request reached the server's log, so the login check happened before any
        // request was sent.
        assertFalse(server.requests().contains("POST coupon/couponInfo/claim"))
        assertTrue(held().isEmpty())
    }

    /** Breaks if a code stops giving its template's coupon (in any case), gives it past its quota, or an unknown or empty code gets no refusal. */
    @Test
    fun aCouponCodeGivesItsCouponOnceAndAnUnknownOrEmptyCodeNone() {
        // No coupons are seeded, so the unused tab starts empty and every coupon found later came
        // from a code.
        val main = AppHost.launchToMain() as MainActivity
        val selector = myCoupons(main)
        assertTrue(AppHost.waitFor(5_000) { page(selector, 0).view != null })
        val page = page(selector, 0).requireView()
        // The lambda writes into the same EditText and taps the same button every time, reusing
        // the page captured above.
        val redeem = { code: String ->
            page.findViewById<EditText>(R.id.coupon_code_et).setText(code)
            page.findViewById<View>(R.id.coupon_code_btn).performClick()
        }
        // The toast is read at once with no wait, and the request count at the end shows that this
        // empty code sent nothing.
        redeem("")
        assertEquals("Masukkan kode kupon", ShadowToast.getTextOfLatestToast())
        // A lower-case code is accepted and gives the ONGKIR0 coupon, so matching does not depend
        // on case.
        redeem("gratisongkir")
        assertTrue(AppHost.waitFor(5_000) { rows(selector, 0) == listOf("Gratis Ongkir") })
        assertEquals(listOf("ONGKIR0"), held().map { it["alias"].asString })
        // After a successful redemption the field is cleared.
        assertEquals("", page.findViewById<EditText>(R.id.coupon_code_et).text.toString())

        // The upper-case form of the same code reaches the same template and is refused because
        // its quota is used up.
        redeem("GRATISONGKIR")
        assertTrue(AppHost.waitFor(5_000) { ShadowToast.getTextOfLatestToast() == "Kupon sudah diambil" })
        redeem("SALAH")
        assertTrue(AppHost.waitFor(5_000) { ShadowToast.getTextOfLatestToast() == "Kode kupon tidak valid" })
        // After the refusal and the invalid code, the server still holds only the one coupon.
        assertEquals(1, held().size)
        // Four redemptions but three exchange requests: gratisongkir, GRATISONGKIR and SALAH reach
        // the server, and the empty code does not.
        assertEquals(3, server.requests().count { it == "POST coupon/coupon/exchange" })
    }

    /** Breaks if my coupons stop listing each coupon under its state, an unused one past its expireAt under expired, or an expired one loses the reason it can't be used. */
    @Test
    fun myCouponsListEachCouponUnderItsStateAndOnePastItsEndAsExpired() {
        // now is read once, so the expiry times and the expected date text later on share the same
        // base.
        val now = System.currentTimeMillis()
        // Template 1, Hemat Rp10.000, expires in a day and stays in the unused tab.
        give("c1", 1, "unused", now + DAY, now)
        // Template 2, Gratis Ongkir, is still marked unused, but its expireAt was a day ago, so
        // the app lists it under expired.
        give("c2", 2, "unused", now - DAY, now - 4 * DAY)
        // Template 3, Diskon Buah, is marked used and belongs in the used tab whatever its expiry.
        give("c3", 3, "used", now + DAY, now - DAY)
        // Launching only after the coupons are seeded means the first load of my coupons already
        // includes them.
        val main = AppHost.launchToMain() as MainActivity
        val selector = myCoupons(main)
        assertTrue(AppHost.waitFor(5_000) { rows(selector, 0) == listOf("Hemat Rp10.000") })
        assertTrue(AppHost.waitFor(5_000) { rows(selector, 1) == listOf("Diskon Buah") })
        assertTrue(AppHost.waitFor(5_000) { rows(selector, 2) == listOf("Gratis Ongkir") })

        // the expired row's notice tells why it can't be used
        val expired = page(selector, 2)
        // Row 0 of the expired tab is the only row there, the Gratis Ongkir coupon.
        val notice = expired.view!!.findViewById<RecyclerView>(R.id.mRecyclerView)
            .findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.noticeIv)
        assertEquals(View.VISIBLE, notice.visibility)
        notice.performClick()
        // The expected text uses c2's expireAt formatted as dd-MM-yyyy in Locale.US with the
        // default time zone, the same base time as the seeded coupon.
        val day = SimpleDateFormat("dd-MM-yyyy", Locale.US).format(Date(now - DAY))
        // The notice dialog is looked for among the expired page's child fragments, not the
        // activity's.
        assertTrue(AppHost.waitFor(5_000) {
            expired.childFragmentManager.fragments.filterIsInstance<CommonDialog>().any { texts(it.view).contains("Kupon kedaluwarsa sejak $day") }
        })
    }

    /** Breaks if "where to use" stops listing the shops a coupon serves, or "use" stops opening the products a coupon applies to, or the shop for a coupon of every product. */
    @Test
    fun aCouponShowsWhereItCanBeUsedAndUseOpensWhatItAppliesTo() {
        // Template 1 is received a day earlier than template 3.
        val now = System.currentTimeMillis()
        give("c1", 1, "unused", now + DAY, now - DAY)
        // Both are unused and not yet expired, so both land in tab 0.
        give("c2", 3, "unused", now + DAY, now)
        val main = AppHost.launchToMain() as MainActivity
        val selector = myCoupons(main)
        // The expected order puts c2, received now, before c1, received a day ago, so row 0 is
        // Diskon Buah and row 1 is Hemat Rp10.000.
        assertTrue(AppHost.waitFor(5_000) { rows(selector, 0) == listOf("Diskon Buah", "Hemat Rp10.000") })
        // The view holder is looked up again on each call, after the page has been through
        // navigation and back.
        val row = { position: Int ->
            page(selector, 0).view!!.findViewById<RecyclerView>(R.id.mRecyclerView).findViewHolderForAdapterPosition(position)!!.itemView
        }

        // Row 1 is the Hemat Rp10.000 coupon; its tip opens an AlertDialog and not a fragment.
        row(1).findViewById<View>(R.id.tv_remark_tip).performClick()
        assertTrue(AppHost.waitFor(5_000) { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        // The message holds one line per shop, name and address separated by a comma, and ends
        // with the status line.
        assertEquals("Toko Segar Menteng, Jl. Cikini Raya No. 12, Menteng, Jakarta Pusat\n" +
            "Toko Segar Kebayoran, Jl. Panglima Polim No. 25, Kebayoran Baru, Jakarta Selatan\nDapat Digunakan",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).message.toString())
        // The dialog is dismissed before the next tap.
        ShadowAlertDialog.getLatestAlertDialog().dismiss()

        // the fruit coupon: its products in stock, cheapest first, under its terms
        row(0).findViewById<View>(R.id.tv_use).performClick()
        // Tapping use on the fruit coupon pushes a CollectBillsFragment; the wait lasts until its
        // adapter has products.
        assertTrue(AppHost.waitFor(5_000) { main.findFragment(CollectBillsFragment::class.java)?.adapter?.data?.isNotEmpty() == true })
        val bills = main.findFragment(CollectBillsFragment::class.java)
        // Products 201, 203 and 202 in that order.
        assertEquals(listOf("201", "203", "202"), bills.adapter!!.data.map { it.id })
        assertEquals("Belanja Rp40.000 hemat Rp5.000", bills.requireView().findViewById<TextView>(R.id.tv_tips).text.toString())
        // Popping it returns to my coupons, which the next wait confirms.
        bills.pop()

        // a coupon for every product: my coupons close and shopping goes on in the category tab
        assertTrue(AppHost.waitFor(5_000) { main.findFragment(CollectBillsFragment::class.java) == null })
        // Row 1, the Hemat Rp10.000 coupon, applies to every product, so use takes a different
        // path than for the fruit coupon.
        row(1).findViewById<View>(R.id.tv_use).performClick()
        // The FragmentSelector is gone, so my coupons have closed.
        assertTrue(AppHost.waitFor(5_000) { main.findFragment(FragmentSelector::class.java) == null })
        // Position 1 of the bottom bar is the category tab.
        assertTrue(AppHost.waitFor(5_000) { main.findViewById<BottomBar>(R.id.bottomBar).getCurrentItemPosition() == 1 })
    }

    /** The seed user's coupons on the stand-in. */
    private fun held() = synchronized(server) {
        // The read holds the server object's monitor; a user with no coupons array gives an empty
        // list, not null.
        server.state().getAsJsonArray("users")[0].asJsonObject.getAsJsonArray("coupons")?.map { it.asJsonObject }.orEmpty()
    }

    /** Gives the seed user a coupon of the template, in this state, ending and received at these times. */
    private fun give(id: String, templateId: Long, state: String, expireAt: Long, receivedAt: Long) = server.edit { data ->
        val template = data.getAsJsonArray("coupons").map { it.asJsonObject }.first { it["id"].asLong == templateId }
        val user = data.getAsJsonArray("users")[0].asJsonObject
        // The coupons array is created on the first give, because a seed user may start without
        // one.
        if (!user.has("coupons")) user.add("coupons", JsonArray())
        user.getAsJsonArray("coupons").add(JsonObject().apply {
            addProperty("id", id)
            addProperty("templateId", templateId)
            // alias and couponName are copied as strings, and value and useThreshold as ints, from
            // the template, so the coupon shows the template's texts and amounts.
            for (key in listOf("alias", "couponName")) addProperty(key, template[key].asString)
            for (key in listOf("value", "useThreshold")) addProperty(key, template[key].asInt)
            addProperty("state", state)
            addProperty("receivedAt", receivedAt)
            addProperty("expireAt", expireAt)
        })
    }

    /** My coupons, opened from the mine tab. */
    private fun myCoupons(main: MainActivity): FragmentSelector {
        // Tab 3 of the bottom bar is the mine tab.
        main.findViewById<BottomBar>(R.id.bottomBar).getTab(3)!!.performClick()
        // The mine page is the MainFragment child tagged "tab3"; its tv_myCoupons entry opens the
        // selector.
        main.findFragment(MainFragment::class.java).childFragmentManager.findFragmentByTag("tab3")!!.requireView().findViewById<View>(R.id.tv_myCoupons).performClick()
        // The wait lasts until the selector has a view, because page needs requireView on it.
        assertTrue(AppHost.waitFor(5_000) { main.findFragment(FragmentSelector::class.java)?.view != null })
        return main.findFragment(FragmentSelector::class.java)
    }

    /** The page of my coupons under this tab (0 unused, 1 used, 2 expired), selected. */
    private fun page(selector: FragmentSelector, tab: Int): Fragment {
        // ViewPager and not ViewPager2, so its adapter is a FragmentPagerAdapter that can be cast.
        val pager = selector.requireView().findViewById<ViewPager>(R.id.mViewPager)
        // currentItem is set only when it differs, so a tab already selected is not selected
        // again.
        if (pager.currentItem != tab) pager.currentItem = tab
        // The fragment is taken from the adapter by position, so the test has it even before its
        // view is ready; callers check view for null.
        return (pager.adapter as FragmentPagerAdapter).getItem(tab)
    }

    /** The coupon names the page under this tab lists. */
    private fun rows(selector: FragmentSelector, tab: Int): List<String?> {
        // A page with no view yet, or no list, gives null here, and rows then returns an empty
        // list.
        val list = page(selector, tab).view?.findViewById<RecyclerView>(R.id.mRecyclerView)
        // A missing adapter also gives an empty list, so a waitFor that compares with an expected
        // list keeps polling until the data arrives.
        return (list?.adapter as CouponAdapter?)?.data?.map { it.couponName }.orEmpty()
    }

    /** The text of the latest toast (blankj's ToastUtils shows it in its own view). */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** The texts of a view and all within it. */
    private fun texts(view: View?): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Shared constant for the day offsets in give calls.
     */
    companion object {
        /**
         * 24 × 3,600,000 ms = 86,400,000 ms, one day.
         */
        private const val DAY = 24 * 3600_000L
    }
}
