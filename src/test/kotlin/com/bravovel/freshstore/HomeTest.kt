package com.bravovel.freshstore

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.cview.BottomBar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import shopserver.ShopServer
import unnamed.HomeFragment
import unnamed.MainFragment

/** Job 2: the home tab from the launcher: the stand-in's products, add to cart and the cart badge. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private lateinit var server: ShopServer

    @Before
    fun setUp() {
        server = AppHost.startServer()
        AppHost.logIn()
        AppHost.holdPosition(true)
    }

    @After
    fun tearDown() {
        AppHost.finishAll()
        server.stop()
        AppHost.holdPosition(false)
    }

    @Test
    fun homeShowsTheStandInsProductsAndAddToCartReachesTheCartAndTheBadge() {
        val main = AppHost.launchToMain() as MainActivity
        val home = main.findFragment(MainFragment::class.java).childFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        val list = home.requireView().findViewById<RecyclerView>(R.id.homeRecyclerView)
        // the daily-new row (typeNo 9) holds 203, 102, 303: its second product, Kangkung (one SKU), goes to the cart
        val row = 7
        var products: RecyclerView? = null
        assertTrue(AppHost.waitFor(10_000) {
            list.scrollToPosition(row)
            products = list.findViewHolderForAdapterPosition(row)?.itemView?.findViewById(R.id.mRecyclerView_XP)
            products?.findViewHolderForAdapterPosition(1) != null
        })
        assertTrue(AppHost.screen(main).contains("Kangkung 250g"))
        assertEquals("Pick up at Warung Bu Sri", home.requireView().findViewById<TextView>(R.id.locationTv).text.toString())
        products!!.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.iv_addCart).performClick()

        val cartTab = main.findViewById<BottomBar>(R.id.bottomBar).getTab(2)!!
        assertTrue(AppHost.waitFor(5_000) { cartTab.getUnreadCount() == 12 })
        val cart = server.state().getAsJsonArray("users")[0].asJsonObject.getAsJsonArray("cart")
        assertTrue(cart.any { it.asJsonObject["skuId"]?.asString == "102" && it.asJsonObject["num"].asInt == 1 })
        assertEquals(12, cart.sumOf { it.asJsonObject["num"].asInt })
    }
}
