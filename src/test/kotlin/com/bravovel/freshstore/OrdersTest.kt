/*
 * Drives a logged-in shop from the main screen into one past order, buys it again, and then
 * reaches Confirm order from the cart that opens. Before launch, the server state is edited so
 * that product 201 is not in the cart, which lets the cart recommend it. Every check of the cart
 * reads the server state through OrderFlows, not the screen. The later steps reuse the cart
 * fragment that buy again brought up, so the steps must run in the order written.
 */
package com.bravovel.freshstore

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.bean.ProductListDTOs
import com.bravovel.freshstore.main.shopcart.ShopCartFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.ConfirmOrderFragment
import unnamed.OrderDetailFragment
import unnamed.ProductListAdapter
import unnamed.SkuSelectDialog

/** The mine tab's orders, an order's details and buying it again. */
@RunWith(RobolectricTestRunner::class)
class OrdersTest : LoggedInShopTest() {
    /** Breaks if the orders stop reaching the mine tab's list and the details, buying again stops putting the lines back in the cart, or buy now in that cart stops opening Confirm order. */
    @Test
    fun aPastOrderOpensFromTheMineTabAndBuyingItAgainRefillsTheCart() {
        // Pisang Cavendish (201) leaves the cart, so that the cart recommends it
        server.edit { state -> state.getAsJsonArray("users")[0].asJsonObject.getAsJsonArray("cart").let { cart -> cart.remove(cart.first { it.asJsonObject.get("mixId").asString == "m3" }) } }
        val main = AppHost.launchToMain() as MainActivity
        val list = OrderFlows.shownList(OrderFlows.openOrders(main))
        OrderFlows.rowOf(list, "Bayam Hijau 250g").performClick()
        val details = OrderFlows.top(main, OrderDetailFragment::class.java)
        assertTrue(OrderFlows.waitWithClock(10_000) { OrderFlows.texts(details.requireView()).contains("SO20261201001") })
        assertTrue(AppHost.screen(main).contains("Finished"))

        // Buy again: the completed order's lines go back into the cart, as far as the stock allows.
        val before = OrderFlows.cart(server).single { it.get("skuId")?.asString == "101" }.get("num").asInt
        details.requireView().findViewById<View>(R.id.orderButton2).performClick()
        val cart = OrderFlows.top(main, ShopCartFragment::class.java)
        assertTrue(OrderFlows.waitForState(server, 10_000) { OrderFlows.cart(server).any { it.get("skuId")?.asString == "203-1" } })
        assertEquals(before + 1, OrderFlows.cart(server).single { it.get("skuId")?.asString == "101" }.get("num").asInt)
        // 203-1 was not in the cart before, so its whole count of 2 comes from buying again.
        assertEquals(2, OrderFlows.cart(server).single { it.get("skuId")?.asString == "203-1" }.get("num").asInt)

        // This cart stands off the tabs: buy now in a recommended product's SKU choice still opens Confirm order.
        val recommended = cart.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        val adapter = recommended.adapter as ProductListAdapter
        assertTrue(AppHost.waitFor(5_000) { adapter.data.any { (it as ProductListDTOs?)?.id == "201" } })
        // An adapter position counts the header rows before the data, so the data index is
        // shifted: with one header and 201 at data index 3, the holder sits at position 4.
        val position = adapter.headerLayoutCount + adapter.data.indexOfFirst { (it as ProductListDTOs?)?.id == "201" }
        // Scrolling is repeated on each poll because a holder exists only once its row has been
        // laid out.
        assertTrue(AppHost.waitFor(2_000) { recommended.scrollToPosition(position); recommended.findViewHolderForAdapterPosition(position) != null })
        recommended.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.iv_addCart).performClick()
        // The SKU dialog is a child of the cart fragment, found by its tag, and its view exists
        // only once it is shown, so the wait checks the view.
        assertTrue(AppHost.waitFor(5_000) { cart.childFragmentManager.findFragmentByTag("SkuSelectDialog")?.view != null })
        val dialog = cart.childFragmentManager.findFragmentByTag("SkuSelectDialog") as SkuSelectDialog
        DetailsTest.label(dialog.requireView(), "2 sisir").performClick()
        dialog.requireView().findViewById<View>(R.id.promptlyBuyTv).performClick()
        // Confirm order is looked up from the main activity itself, since this cart does not sit
        // in a tab.
        assertTrue(AppHost.waitFor(5_000) { main.findFragment(ConfirmOrderFragment::class.java) != null })
    }
}
