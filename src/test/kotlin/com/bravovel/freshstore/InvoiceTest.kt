/*
 * Exercises tax-invoice requests against a ShopServer that setUp seeds with four orders for the
 * first user: two paid and two not. Each test goes from the mine tab to TaxBillIndexActivity,
 * selects orders on the index page, fills in TaxBillInputFragment and submits it. It then checks
 * the toasts the page shows and the invoices the server kept. The index list is expected to show
 * only paid orders that are not yet invoiced, the most recently posted first. The submit button
 * takes at most one tap a second, so tests sleep just over a second between submits.
 */
package com.bravovel.freshstore

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.cview.ArrowItemView2
import com.bravovel.freshstore.cview.BottomBar
import com.bravovel.freshstore.cview.InputView
import com.bravovel.freshstore.ui.electronicInvoice.TaxBillIndexActivity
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
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer
import unnamed.InvoiceRouter
import unnamed.MainFragment
import unnamed.TaxBillHistoryFragment
import unnamed.TaxBillIndexFragment
import unnamed.TaxBillInputFragment
import unnamed.TaxBillListFragment

/** Tax invoices from the mine tab: an invoice asked for paid orders, its history and details; the request page's checks. */
@RunWith(RobolectricTestRunner::class)
class InvoiceTest {
    private lateinit var server: ShopServer

    @Before
    fun setUp() {
        server = AppHost.startServer()
        AppHost.logIn()
        // One timestamp is shared by all four orders, so their relative ages are exact: SO3 is
        // newest, then SO2, then SO4, then SO1.
        val now = System.currentTimeMillis()
        // the seed user's orders: two paid, one waiting for payment, one cancelled
        server.edit { data ->
            val orders = JsonArray()
            orders.add(order("SO1", "completed", 65000, now - 3 * DAY, paid = true))
            orders.add(order("SO2", "toSend", 47000, now - DAY, paid = true))
            orders.add(order("SO3", "unpaid", 12000, now, paid = false))
            orders.add(order("SO4", "cancelled", 30000, now - 2 * DAY, paid = false))
            // This replaces any orders the first user already had.
            data.getAsJsonArray("users")[0].asJsonObject.add("orders", orders)
        }
    }

    @After
    fun tearDown() {
        AppHost.finishAll()
        server.stop()
    }

    /** Breaks if the invoice page stops listing only the paid orders not yet invoiced, a request stops reaching the stand-in, or the history and details lose it. */
    @Test
    fun anInvoiceAskedForAPaidOrderIsKeptAndShownInTheHistory() {
        val page = openInvoices()
        val index = page.findFragment(TaxBillIndexFragment::class.java)
        // Only the paid orders are listed, and SO2 (one day old) comes before SO1 (three days
        // old).
        assertTrue(AppHost.waitFor(5_000) { orderNumbers(index.requireView()) == listOf("SO2", "SO1") })

        row(index.requireView(), 0).performClick()
        // Selecting row 0, SO2, sets the total to its paymentAmount of 47000.
        assertEquals("Rp47000", index.requireView().findViewById<TextView>(R.id.tv_total).text.toString())
        index.requireView().findViewById<View>(R.id.tv_next).performClick()
        val input = inputPage(page)
        assertEquals("Rp47000", input.findViewById<InputView>(R.id.iv_bill_price).getTextValue())
        assertTrue(AppHost.screen(page).contains("Invoice title"))
        // The email has nothing after the @, so the submit must be refused before any apply
        // request is sent.
        fill(input, "PT Sayur Segar", "01.234.567.8-901.000", "budi@", "08123456789")
        input.findViewById<View>(R.id.mb_commit).performClick()
        assertEquals("不是正确的电子邮件", ShadowToast.getTextOfLatestToast())
        assertFalse(server.requests().contains("POST order/app/Invoice/apply"))

        Thread.sleep(1_100) // the button takes one tap a second
        input.findViewById<InputView>(R.id.iv_bill_email).setTextValue("budi@example.com")
        input.findViewById<View>(R.id.mb_commit).performClick()
        // Once the request is kept, SO2 is invoiced and leaves the index list, so only SO1
        // remains.
        assertTrue(AppHost.waitFor(5_000) { invoices().size == 1 && orderNumbers(index.requireView()) == listOf("SO1") })
        val kept = invoices()[0]
        // With the default invoice type left unchanged the request is sent as type "2", with the
        // tax number, SO2's amount and status "0".
        assertEquals(listOf("2", "PT Sayur Segar", "01.234.567.8-901.000", "47000", "budi@example.com", "08123456789", "0"),
            listOf("invoiceType", "invoiceTitle", "invoiceTaxNo", "invoiceAmount", "userEmail", "userPhone", "status").map { kept[it].asString })
        assertEquals("Invoice requested", ShadowToast.getTextOfLatestToast())
        // A successful request closes the input page and goes back to the index.
        assertTrue(AppHost.waitFor(5_000) { page.findFragment(TaxBillInputFragment::class.java) == null })

        index.requireView().findViewById<View>(R.id.tv_history).performClick()
        assertTrue(AppHost.waitFor(5_000) { page.findFragment(TaxBillHistoryFragment::class.java)?.adapter?.data?.size == 1 })
        val history = page.findFragment(TaxBillHistoryFragment::class.java).requireView()
        assertTrue(AppHost.screen(page).let { it.contains("PT Sayur Segar") && it.contains("Rp47000") && it.contains("Requested") })
        list(history).getChildAt(0).performClick()
        assertTrue(AppHost.waitFor(5_000) { page.findFragment(InvoiceRouter::class.java)?.view != null })
        val details = page.findFragment(InvoiceRouter::class.java).requireView()
        assertEquals("budi@example.com", details.findViewById<InputView>(R.id.iv_bill_email).getTextValue())
        // The details page's row states how many orders the invoice covers; clicking it lists
        // those orders, here only SO2.
        assertEquals("包含1个订单", details.findViewById<ArrowItemView2>(R.id.aiv2_next).textViewLeft!!.text.toString())
        details.findViewById<View>(R.id.aiv2_next).performClick()
        assertTrue(AppHost.waitFor(5_000) { page.findFragment(TaxBillListFragment::class.java)?.view?.let { orderNumbers(it) } == listOf("SO2") })
    }

    /** Breaks if the request page lets a request go without a title, a company's taxpayer number or an 11-digit phone, or a personal invoice still needs the number. */
    @Test
    fun theRequestPageRefusesMissingFieldsAndAPersonalInvoiceNeedsNoTaxpayerNumber() {
        val page = openInvoices()
        val index = page.findFragment(TaxBillIndexFragment::class.java)
        // Both paid orders must be listed before anything is selected.
        assertTrue(AppHost.waitFor(5_000) { orderNumbers(index.requireView()).size == 2 })
        // With nothing selected, Next only shows a toast.
        index.requireView().findViewById<View>(R.id.tv_next).performClick()
        assertEquals("Choose the orders to invoice", ShadowToast.getTextOfLatestToast())
        // Row 1 is SO1, whose amount of 65000 is what the final request must carry.
        row(index.requireView(), 1).performClick()
        index.requireView().findViewById<View>(R.id.tv_next).performClick()
        val input = inputPage(page)
        // Clicks submit, checks the latest toast, then waits past the one-tap-a-second limit so
        // the next click counts.
        val submit = { expected: String ->
            input.findViewById<View>(R.id.mb_commit).performClick()
            assertEquals(expected, ShadowToast.getTextOfLatestToast())
            Thread.sleep(1_100)
        }

        // With every field empty, the title is the first field checked.
        submit("发票抬头不能为空")
        // The phone here has 10 digits, which is one short, so it is refused once the earlier
        // checks pass.
        fill(input, "Budi", "", "budi@example.com", "0812345678")
        // While the invoice type is left unchanged, an empty tax number is refused.
        submit("纳税人识别号不能为空")
        // rb2 hides the tax-number field, so the next submit gets past that check and stops at the
        // phone.
        input.findViewById<RadioButton>(R.id.rb2).performClick()
        assertEquals(View.GONE, input.findViewById<View>(R.id.iv_bill_No).visibility)
        submit("不是正确的手机号码")
        assertFalse(server.requests().contains("POST order/app/Invoice/apply"))

        // With 11 digits every check passes; the request is sent as type "1" with an empty tax
        // number and SO1's 65000.
        input.findViewById<InputView>(R.id.iv_bill_phone).setTextValue("08123456789")
        input.findViewById<View>(R.id.mb_commit).performClick()
        assertTrue(AppHost.waitFor(5_000) { invoices().size == 1 })
        assertEquals(listOf("1", "", "65000"), listOf("invoiceType", "invoiceTaxNo", "invoiceAmount").map { invoices()[0][it].asString })
    }

    /** Breaks if an order invoiced meanwhile can be invoiced again, or a refused request closes the request page. */
    @Test
    fun anOrderInvoicedMeanwhileIsRefusedAndTheRequestPageStays() {
        val page = openInvoices()
        val index = page.findFragment(TaxBillIndexFragment::class.java)
        assertTrue(AppHost.waitFor(5_000) { orderNumbers(index.requireView()).size == 2 })
        row(index.requireView(), 0).performClick()
        index.requireView().findViewById<View>(R.id.tv_next).performClick()
        val input = inputPage(page)
        // the same order invoiced from elsewhere in the meantime
        server.edit { data ->
            data.getAsJsonArray("users")[0].asJsonObject.add("invoices", JsonArray().apply {
                add(JsonObject().apply {
                    addProperty("id", "inv1")
                    add("orderList", JsonArray().apply { add("SO2") })
                    addProperty("createdTime", System.currentTimeMillis())
                })
            })
        }
        fill(input, "PT Sayur Segar", "01.234.567.8-901.000", "budi@example.com", "08123456789")
        input.findViewById<View>(R.id.mb_commit).performClick()
        // The server refuses the request, and the only invoice kept is the one added above,
        // "inv1".
        assertTrue(AppHost.waitFor(5_000) { ShadowToast.getTextOfLatestToast() == "The invoice request failed" })
        assertEquals(1, invoices().size)
        // A refused request leaves the input page open.
        assertTrue(page.findFragment(TaxBillInputFragment::class.java).isAdded)
    }

    /** The invoice page, opened from the mine tab. */
    private fun openInvoices(): TaxBillIndexActivity {
        val main = AppHost.launchToMain() as MainActivity
        // Tab 3 is the mine tab; its fragment is found under MainFragment by the tag "tab3".
        main.findViewById<BottomBar>(R.id.bottomBar).getTab(3)!!.performClick()
        main.findFragment(MainFragment::class.java).childFragmentManager.findFragmentByTag("tab3")!!
            .requireView().findViewById<View>(R.id.tv_taxInvoice).performClick()
        // The splash's 5-second fallback may start MainActivity once more: that start is skipped.
        val next: Intent = generateSequence { AppHost.nextStarted(5_000) }.first { it.component?.className != MainActivity::class.java.name }
        return AppHost.start(next)
    }

    private fun inputPage(page: TaxBillIndexActivity): View {
        // Waits until the input fragment exists and has its view before returning that view.
        assertTrue(AppHost.waitFor(5_000) { page.findFragment(TaxBillInputFragment::class.java)?.view != null })
        return page.findFragment(TaxBillInputFragment::class.java).requireView()
    }

    /**
     * Sets all four fields at once, the empty ones included, so each call replaces whatever an
     * earlier call left.
     */
    private fun fill(input: View, title: String, taxNo: String, email: String, phone: String) {
        input.findViewById<InputView>(R.id.iv_bill_title).setTextValue(title)
        input.findViewById<InputView>(R.id.iv_bill_No).setTextValue(taxNo)
        input.findViewById<InputView>(R.id.iv_bill_email).setTextValue(email)
        input.findViewById<InputView>(R.id.iv_bill_phone).setTextValue(phone)
    }

    private fun list(page: View) = page.findViewById<RecyclerView>(R.id.mRecyclerView)

    private fun row(page: View, position: Int): View {
        // The wait's result is not asserted; if the row is still not bound after 2 seconds, the !!
        // below throws.
        AppHost.waitFor(2_000) { list(page).findViewHolderForAdapterPosition(position) != null }
        return list(page).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The order numbers a page's list shows. */
    private fun orderNumbers(page: View): List<String> {
        val list = list(page)
        // Reads only the children that are laid out, so it returns what the list shows, not all of
        // the adapter's data.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_orderNo).text.toString() }
    }

    /** The seed user's invoice requests on the stand-in. */
    private fun invoices() = synchronized(server) {
        // Holds the server's lock while reading, and returns an empty list if the user has no
        // invoices array yet.
        server.state().getAsJsonArray("users")[0].asJsonObject.getAsJsonArray("invoices")?.map { it.asJsonObject }.orEmpty()
    }

    private fun order(no: String, status: String, amount: Long, postTime: Long, paid: Boolean) = JsonObject().apply {
        addProperty("orderNo", no)
        addProperty("status", status)
        addProperty("paymentAmount", amount)
        addProperty("postTime", postTime)
        // Only paid orders get a payTime, one minute after they were posted; SO3 and SO4 have
        // none.
        if (paid) addProperty("payTime", postTime + 60_000)
    }

    companion object {
        /**
         * 24 × 3,600,000 = 86,400,000 ms.
         */
        private const val DAY = 24 * 3600_000L
    }
}
