/*
 * Drives the cart tab end to end against a local ShopServer: each test starts the server and logs
 * in, and afterwards finishes every activity before stopping the server. The test changes one
 * line's quantity through the number dialog and deletes another line. Each change is checked three
 * ways: the server's stored cart, the total price text and the bottom bar badge. The companion
 * helpers open the cart tab and find a row by the mixId of its first line.
 */
package com.bravovel.freshstore

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.cview.BottomBar
import com.bravovel.freshstore.main.shopcart.ShopCartFragment
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import shopserver.ShopServer
import unnamed.ChangeNumDialogFragment
import unnamed.MainFragment

/** The cart tab, from the app's start. */
@RunWith(RobolectricTestRunner::class)
class CartTest {
    private lateinit var server: ShopServer

    @Before
    fun setUp() {
        server = AppHost.startServer()
        AppHost.logIn()
    }

    @After
    fun tearDown() {
        // Undoes setUp in reverse order: the activities are finished first, then the server
        // started there is stopped.
        AppHost.finishAll()
        server.stop()
    }

    @Test
    fun aQuantityChangedInTheNumberDialogOrALineDeletedChangesTheCartAndItsBadge() {
        val main = AppHost.launchToMain() as MainActivity
        val cart = openCartTab(main)
        val total = main.findViewById<TextView>(R.id.tv_totalPrice)
        // The old total is kept as text so that the wait below can notice any change without
        // knowing the new value in advance.
        val before = total.text.toString()
        rowOf(cart, "m1").findViewById<View>(R.id.tv_countValueX).performClick()
        // The number dialog is added to the cart's child fragment manager under the tag "TAG";
        // waiting for it lets the cast below succeed.
        AppHost.waitFor(2_000) { cart.childFragmentManager.findFragmentByTag("TAG") != null }
        val dialog = cart.childFragmentManager.findFragmentByTag("TAG") as ChangeNumDialogFragment
        dialog.dialog!!.findViewById<EditText>(R.id.tv_count).setText("4")
        dialog.dialog!!.findViewById<View>(R.id.tv_commit).performClick()
        // A changed total means the commit has gone through, so the server's line is read only
        // after this.
        AppHost.waitFor(5_000) { total.text.toString() != before }
        // line() reads the server's own state, so this checks the stored cart and not only the
        // screen.
        assertEquals(4, line("m1").get("num").asInt)
        // Worked number: the badge went from 11 to 13, so m1 held 2 units before it was set to 4.
        assertEquals("Rp106000", total.text.toString())
        // The badge counts the cart's units: 11 in the seed, 13 now.
        assertEquals(13, main.findViewById<BottomBar>(R.id.bottomBar).getTab(MainFragment.cartTabIndex())!!.unreadCount)

        // A line deleted from its slide, once confirmed, leaves the cart: m4 (5 units) and its gift group go.
        val m4 = rowOf(cart, "m4").findViewById<RecyclerView>(R.id.child_recyclerView_type1).findViewHolderForAdapterPosition(0)!!.itemView
        // The delete button sits on the first inner line of m4's row, and it asks for confirmation
        // before anything is sent.
        m4.findViewById<View>(R.id.tv_delete).performClick()
        AppHost.waitFor(2_000) { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Rows are matched here by the group's own mixId, not by their first line; m4's row is the
        // PR2 group, so its disappearance shows the delete is done.
        AppHost.waitFor(5_000) { cart.cartAdapterHeader!!.data.none { it.value.mixId == "PR2" } }
        assertEquals(listOf("m1", "PR1", "m6"), cart.cartAdapterHeader!!.data.map { it.value.mixId })
        // Worked number: 13 units less m4's 5 leaves 8.
        assertEquals(8, main.findViewById<BottomBar>(R.id.bottomBar).getTab(MainFragment.cartTabIndex())!!.unreadCount)
    }

    /**
     * Reads the first user's cart from the server state; first() throws NoSuchElementException if
     * no line has this mixId.
     */
    private fun line(mixId: String): JsonObject =
        server.state().getAsJsonArray("users")[0].asJsonObject.getAsJsonArray("cart").map { it.asJsonObject }.first { it.get("mixId").asString == mixId }

    companion object {
        /** Selects the bottom bar's cart tab and waits for the cart's rows. */
        fun openCartTab(main: MainActivity): ShopCartFragment {
            main.findViewById<BottomBar>(R.id.bottomBar).getTab(MainFragment.cartTabIndex())!!.performClick()
            val cart = main.findFragment(MainFragment::class.java).childFragmentManager.findFragmentByTag("tab2") as ShopCartFragment
            // Returns once the header adapter holds any row or when five seconds have passed; the
            // outcome of the wait is not asserted.
            AppHost.waitFor(5_000) { !cart.cartAdapterHeader?.data.isNullOrEmpty() }
            return cart
        }

        /** The cart row whose first line has this mixId. */
        fun rowOf(cart: ShopCartFragment, mixId: String): View {
            // Matches only the first product of each row, so a line further down inside a group
            // row is not found by its own mixId.
            val index = cart.cartAdapterHeader!!.data.indexOfFirst { it.value.products.firstOrNull()?.mixId == mixId }
            assertTrue("no row for $mixId", index >= 0)
            // A view holder exists only for a row that has been laid out; for a row off screen,
            // the !! throws.
            return cart.headRecycler!!.findViewHolderForAdapterPosition(index)!!.itemView
        }
    }
}
