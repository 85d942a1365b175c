package com.bravovel.freshstore

import android.view.View
import com.bravovel.freshstore.main.shopcart.ShopCartFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.OrderDetailFragment

/** The mine tab's orders, an order's details and buying it again. */
@RunWith(RobolectricTestRunner::class)
class OrdersTest : LoggedInShopTest() {
    /** Breaks if the orders stop reaching the mine tab's list and the details, or buying again stops putting the lines back in the cart. */
    @Test
    fun aPastOrderOpensFromTheMineTabAndBuyingItAgainRefillsTheCart() {
        val main = AppHost.launchToMain() as MainActivity
        val list = OrderFlows.shownList(OrderFlows.openOrders(main))
        OrderFlows.rowOf(list, "Bayam Hijau 250g").performClick()
        val details = OrderFlows.top(main, OrderDetailFragment::class.java)
        assertTrue(OrderFlows.waitWithClock(10_000) { OrderFlows.texts(details.requireView()).contains("SO20261201001") })
        assertTrue(AppHost.screen(main).contains("Finished"))

        // Buy again: the completed order's lines go back into the cart, as far as the stock allows.
        val before = OrderFlows.cart(server).single { it.get("skuId")?.asString == "101" }.get("num").asInt
        details.requireView().findViewById<View>(R.id.orderButton2).performClick()
        OrderFlows.top(main, ShopCartFragment::class.java)
        assertTrue(OrderFlows.waitForState(server, 10_000) { OrderFlows.cart(server).any { it.get("skuId")?.asString == "203-1" } })
        assertEquals(before + 1, OrderFlows.cart(server).single { it.get("skuId")?.asString == "101" }.get("num").asInt)
        assertEquals(2, OrderFlows.cart(server).single { it.get("skuId")?.asString == "203-1" }.get("num").asInt)
    }
}
