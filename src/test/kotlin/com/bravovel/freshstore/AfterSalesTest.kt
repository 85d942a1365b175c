/*
 * Drives after-sale requests through the app's own screens and checks what reaches the test
 * server. Each test opens the seed order from the orders page's completed tab, ticks its first
 * line on the after-sales page and submits it. The first test then asks for a refund, finds it on
 * the server, follows it from the order's details to the refund progress page and cancels it
 * there. The second test gives the line a refund before launch and expects the submit to be
 * refused, with the server left unchanged.
 */
package com.bravovel.freshstore

import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.module.order.ui.refund.RefundActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import android.os.Looper
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.ConfirmDialog
import unnamed.CustomerServiceFragment
import unnamed.OrderDetailFragment
import unnamed.OrderTabFragment
import androidx.viewpager.widget.ViewPager
import unnamed.RefundDetailDialog
import unnamed.RefundInfoFragment

/** An order's after-sale from the order list, its request, its progress page and its cancel. */
@RunWith(RobolectricTestRunner::class)
class AfterSalesTest : LoggedInShopTest() {
    @Before
    override fun setUp() {
        // The seed's status is changed only after the base class has run its setup.
        super.setUp()
        // The seed order is on its way to the user.
        server.edit { seed().addProperty("status", "delivering") }
    }

    /**
     * Reads the first user's first order from the server's state anew on each call, so later
     * asserts see what the app has sent since.
     */
    private fun seed() = server.state().getAsJsonArray("users")[0].asJsonObject.getAsJsonArray("orders")[0].asJsonObject

    /** The orders page at its completed tab, where the orders the user has (or is about to have) received are. */
    private fun completedTab(tabs: OrderTabFragment): RecyclerView {
        // Index 3 of the orders pager is the completed tab; shownList then returns the list of
        // whichever page is shown.
        tabs.requireView().findViewById<ViewPager>(R.id.mViewPager).currentItem = 3
        return OrderFlows.shownList(tabs)
    }

    /** The after-sales page of the seed order, from the mine tab's orders. */
    private fun afterSales(main: MainActivity): CustomerServiceFragment {
        // The row is found by its "Waiting to receive" label, which follows from the "delivering"
        // status set in setUp.
        val row = OrderFlows.rowOf(completedTab(OrderFlows.openOrders(main)), "Waiting to receive")
        row.findViewById<View>(R.id.tv_action2).performClick()
        val page = OrderFlows.top(main, CustomerServiceFragment::class.java)
        val items = page.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        // The after-sales list loads its lines after the page opens, so the first line's holder is
        // waited for before its checkbox is ticked.
        assertTrue(OrderFlows.waitWithClock(10_000) { items.findViewHolderForAdapterPosition(0) != null })
        items.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.checkbox).performClick()
        // Submits whatever is ticked: a fresh line leads on to the refund-type dialog, and a line
        // already under an after-sale leads to a toast.
        page.requireView().findViewById<View>(R.id.mb_out).performClick()
        return page
    }

    /** Breaks if a picked line's refund request stops reaching the stand-in, or its progress page loses it or its cancel. */
    @Test
    fun aPickedLinesRefundIsRequestedFollowedAndCancelled() {
        val main = AppHost.launchToMain() as MainActivity
        afterSales(main)
        // Refund only (not a return).
        (ShadowDialog.getLatestDialog() as ConfirmDialog).findViewById<TextView>(R.id.tv_first).performClick()
        val request = OrderFlows.top(main, RefundInfoFragment::class.java)
        // The request page fills its line asynchronously, so the product name is waited for before
        // commit.
        assertTrue(OrderFlows.waitWithClock(10_000) { OrderFlows.texts(request.requireView()).contains("Bayam Hijau 250g") })
        request.requireView().findViewById<View>(R.id.mb_commit).performClick()
        // Polls the server, not the screen, until exactly one refund is on the seed order.
        assertTrue(OrderFlows.waitForState(server, 10_000) { seed().getAsJsonArray("refunds").size() == 1 })
        val refund = seed().getAsJsonArray("refunds")[0].asJsonObject
        assertEquals(10, refund.get("state").asInt)
        assertEquals("10", refund.get("refundType").asString)
        // The refund is tied to the order's first line and to that line's amount, 8000.
        assertEquals("SO20261201001-1", refund.getAsJsonArray("items")[0].asJsonObject.get("itemId").asString)
        assertEquals(8000L, refund.get("amount").asLong)

        // The order's details show the after-sale; its progress opens the refund page.
        main.onBackPressed()
        // Back on the orders page, the same row, now opened by a plain click, leads to the order's
        // details.
        OrderFlows.rowOf(completedTab(OrderFlows.top(main, OrderTabFragment::class.java)), "Waiting to receive").performClick()
        val details = OrderFlows.top(main, OrderDetailFragment::class.java)
        val info = details.requireView().findViewById<View>(R.id.ivRefundInfo)
        assertTrue(OrderFlows.waitWithClock(10_000) { info.isShown })
        info.performClick()
        (ShadowDialog.getLatestDialog() as RefundDetailDialog).findViewById<View>(R.id.progressTv).performClick()
        // The progress page is started by the app as an intent; it is built here from the intent
        // that names RefundActivity.
        val progress = AppHost.start<RefundActivity>(OrderFlows.started(RefundActivity::class.java))
        assertTrue(OrderFlows.waitWithClock(10_000) { progress.findViewById<TextView>(R.id.name_tv).text == "Bayam Hijau 250g" })
        val cancel = progress.findViewById<View>(R.id.cancel_tv)
        assertTrue(cancel.isShown)
        cancel.performClick()
        // The confirm's buttons act once the dialog has been shown.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // A confirmed cancel closes the progress page, and the server then shows the refund in
        // state 60 instead of 10.
        assertTrue(OrderFlows.waitWithClock(10_000) { progress.isFinishing })
        assertEquals(60, seed().getAsJsonArray("refunds")[0].asJsonObject.get("state").asInt)
    }

    /** Breaks if a line that already has an after-sale can be asked for again. */
    @Test
    fun aLineWithAnAfterSaleCannotBePickedAgain() {
        server.edit {
            // The refund is added to the seed order before launch, for the same item id that the
            // first test requests.
            seed().getAsJsonArray("refunds").add(com.google.gson.JsonParser.parseString(
                """{"refundId": "RF00009", "items": [{"itemId": "SO20261201001-1", "num": 1, "amount": 8000}], "refundType": "10",
                    "reason": "R1", "remark": "", "pics": [], "applyTime": 0, "amount": 8000, "state": 10}"""))
        }
        val main = AppHost.launchToMain() as MainActivity
        afterSales(main)
        // The toast is the page's reply to a submit with nothing ticked: the line's checkbox click
        // did not pick it.
        assertTrue(OrderFlows.waitWithClock(5_000) { ShadowToast.getTextOfLatestToast() == "请选择需要售后的商品" })
        // No second refund reached the server.
        assertEquals(1, seed().getAsJsonArray("refunds").size())
    }
}
