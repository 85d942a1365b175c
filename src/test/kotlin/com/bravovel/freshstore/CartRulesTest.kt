/*
 * Checks the cart's rules against a fresh test server per test. Each test logs in through AppHost,
 * launches to the main activity and opens the cart tab, then works it by clicks. It reads results
 * both from the screen and from the server's state: the line helper looks up the first user's cart
 * lines by mixId. Waits mostly pass through AppHost.waitFor, whose result is ignored because the
 * asserts that follow check the same things.
 */
package com.bravovel.freshstore

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.login.LoginActivity
import com.bravovel.freshstore.main.shopcart.ShopCartFragment
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import shopserver.ShopServer
import unnamed.CollectBillsFragment
import unnamed.ConfirmOrderFragment
import unnamed.FreightMakeUpFragment
import unnamed.GiftShortageDialog
import unnamed.ProductListAdapter

/** The cart's rules: selection and totals, checkout and its shortage branch, the list's item types, the make-up pages, login. */
@RunWith(RobolectricTestRunner::class)
class CartRulesTest {
    private lateinit var server: ShopServer

    @Before
    fun setUp() {
        server = AppHost.startServer()
    }

    @After
    fun tearDown() {
        // The activities are destroyed first, while the server still answers.
        AppHost.finishAll()
        server.stop()
    }

    private fun openCart(): Pair<MainActivity, ShopCartFragment> {
        AppHost.logIn()
        val main = AppHost.launchToMain() as MainActivity
        return main to CartTest.openCartTab(main)
    }

    private fun line(mixId: String): JsonObject =
        server.state().getAsJsonArray("users")[0].asJsonObject.getAsJsonArray("cart").map { it.asJsonObject }.first { it.get("mixId").asString == mixId }

    private fun press(box: CheckBox) {
        // The box is marked pressed for the click, as a finger would do, and unpressed after it.
        box.isPressed = true
        box.performClick()
        box.isPressed = false
    }

    @Test
    fun selectionDrivesTheTotalsTheSettleCountAndTheSelectAllBox() {
        val (main, cart) = openCart()
        val selectAll = main.findViewById<CheckBox>(R.id.cb_selectAll)
        val total = main.findViewById<TextView>(R.id.tv_totalPrice)
        val buy = main.findViewById<TextView>(R.id.mb_buy)
        // One line (m4) is not selected: the box is clear.
        assertFalse(selectAll.isChecked)

        press(selectAll)
        // Waits for the screen and the server to agree: the box ticked, m4 checked on the server
        // and the settle button counting 10.
        AppHost.waitFor(5_000) { selectAll.isChecked && line("m4").get("checked").asBoolean && buy.text.endsWith("(10)") }
        assertTrue(line("m4").get("checked").asBoolean)
        assertTrue(selectAll.isChecked)
        assertEquals("Rp215000", total.text.toString())

        press(selectAll)
        // A second press clears every line, which leaves the settle button disabled.
        AppHost.waitFor(5_000) { !buy.isEnabled }
        assertFalse(line("m1").get("checked").asBoolean)
        assertFalse(buy.isEnabled)

        press(CartTest.rowOf(cart, "m1").findViewById(R.id.checkbox))
        AppHost.waitFor(5_000) { buy.isEnabled }
        assertTrue(line("m1").get("checked").asBoolean)
        // m1 alone totals Rp16000 and counts 2 on the settle button, while the select-all box
        // stays clear because the other lines are not selected.
        assertEquals("Rp16000", total.text.toString())
        assertTrue(buy.text.endsWith("(2)"))
        assertFalse(selectAll.isChecked)
    }

    @Test
    fun checkoutHandsTheSelectedLinesToOrderConfirmation() {
        val (main, _) = openCart()
        main.findViewById<View>(R.id.mb_buy).performClick()
        AppHost.waitFor(5_000) { main.supportFragmentManager.fragments.any { it is ConfirmOrderFragment } }
        val page = main.supportFragmentManager.fragments.filterIsInstance<ConfirmOrderFragment>().single()
        @Suppress("UNCHECKED_CAST")
        val lines = page.requireArguments().getSerializable("lines") as ArrayList<com.bravovel.freshstore.bean.ProductCart>
        // The selected lines of the single and promotion rows; a package goes as its group, not as lines.
        assertEquals(listOf("m1", "m2", "m3"), lines.map { it.mixId })
        // The checkout also sends the order check to the server.
        assertTrue(server.requests().contains("POST order/app/v4/checkOrderInfo"))
    }

    @Test
    fun aGiftOutOfStockShowsTheShortageDialogInsteadOfOrderConfirmation() {
        // m4 is marked checked on the server before launch, so the cart opens with it selected.
        server.edit { line("m4").addProperty("checked", true) }
        val (main, cart) = openCart()
        main.findViewById<View>(R.id.mb_buy).performClick()
        // The shortage dialog is looked up by its tag in the cart fragment's own child manager,
        // not the activity's.
        AppHost.waitFor(5_000) { cart.childFragmentManager.findFragmentByTag("GiftShortageDialogFragment") != null }
        assertTrue(cart.childFragmentManager.findFragmentByTag("GiftShortageDialogFragment") is GiftShortageDialog)
        assertTrue(main.supportFragmentManager.fragments.none { it is ConfirmOrderFragment })
    }

    @Test
    fun theListTakesOneRowTypePerGroupAndPutsLinesOutOfStockApart() {
        val (_, cart) = openCart()
        // cartAdapterHeader holds the buyable rows, one per group; the out-of-stock lines are in
        // cartAdapter, shown in unbuyLayout.
        val adapter = cart.cartAdapterHeader!!
        val types = (0 until adapter.itemCount).map { adapter.getItemViewType(it) }
        // single (m1), reduce promotion (PR1), gift promotion (PR2), package (m6); m5 is out of stock.
        assertEquals(listOf(0, 1, 3, 2), types)
        assertEquals(listOf("m1", "PR1", "PR2", "m6"), adapter.data.map { it.value.mixId })
        assertEquals(listOf("m5"), cart.cartAdapter!!.data.map { it.mixId })
        assertEquals(View.VISIBLE, cart.unbuyLayout!!.visibility)
    }

    /** Breaks if a promotion's title or the freight hint opens no make-up page, or the page lists no products that close the gap. */
    @Test
    fun makeUpPagesListProductsThatCloseTheGap() {
        val (main, cart) = openCart()
        // PR1's title: the collect-bills page lists its products in stock, cheapest first, under the group's title.
        CartTest.rowOf(cart, "m2").findViewById<View>(R.id.ll_activity).performClick()
        AppHost.waitFor(5_000) { main.supportFragmentManager.fragments.filterIsInstance<CollectBillsFragment>().any { !it.adapter?.data.isNullOrEmpty() } }
        val bills = main.supportFragmentManager.fragments.filterIsInstance<CollectBillsFragment>().single()
        // The ids show the order the page lists them in: 201, then 203, then 202.
        assertEquals(listOf("201", "203", "202"), bills.adapter!!.data.map { it.id })
        assertEquals("Hemat Buah", bills.requireView().findViewById<TextView>(R.id.tv_tips).text.toString())
        // Closes the collect-bills page before the freight hint is tried.
        bills.pop()

        // The freight hint (Rp90000 of Rp100000): the products in stock the cart doesn't hold, by category, cheapest first.
        cart.requireView().findViewById<View>(R.id.llFreightTip).performClick()
        AppHost.waitFor(5_000) { main.supportFragmentManager.fragments.filterIsInstance<FreightMakeUpFragment>().any { (it.view?.findViewById<RecyclerView>(R.id.rvCommodity)?.adapter?.itemCount ?: 0) > 0 } }
        val freight = main.supportFragmentManager.fragments.filterIsInstance<FreightMakeUpFragment>().single().requireView()
        val list = freight.findViewById<RecyclerView>(R.id.rvCommodity)
        val gap = freight.findViewById<TextView>(R.id.tvFreightTip)
        // 301 sits with the others, so the list spans more than one category.
        assertEquals(listOf("102", "103", "203", "301"), (list.adapter as ProductListAdapter).data.map { it.id })
        assertEquals("Belanja Rp10.000 lagi untuk gratis ongkir", gap.text.toString())
        // Kangkung (Rp6000) added from the page narrows the gap the page shows.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_addCart).performClick()
        // Rp90000 plus Rp6000 is Rp96000, so the page is waited on until it shows the Rp4000 still
        // short of Rp100000.
        AppHost.waitFor(5_000) { gap.text.startsWith("Belanja Rp4.000") }
        assertEquals("Belanja Rp4.000 lagi untuk gratis ongkir", gap.text.toString())
    }

    @Test
    fun aUserWhoIsNotLoggedInIsSentFromTheCartToTheLogin() {
        // AppHost.logIn is not called, so no token is stored.
        val main = AppHost.launchToMain() as MainActivity
        CartTest.openCartTab(main)
        // The splash's 5-second fallback may start MainActivity once more: that start is skipped.
        val next = generateSequence { AppHost.nextStarted(5_000) }.firstOrNull { it.component?.className != MainActivity::class.java.name }
        assertEquals(LoginActivity::class.java.name, next?.component?.className)
    }
}
