package com.bravovel.freshstore

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import shopserver.ShopServer
import unnamed.CommentAdapter
import unnamed.CommodityDetailFragment
import unnamed.GoodsReviewsFragment
import unnamed.HomeFragment
import unnamed.MainFragment
import unnamed.SkuSelectDialog
import java.time.Duration

/** Job 8: a product's details from the home page, its SKU choice and the chosen SKU in the cart, its reviews. */
@RunWith(RobolectricTestRunner::class)
class DetailsTest {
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
    fun theSkuChosenInTheDetailsDialogGoesToTheCartAndASoldOutOneCannotBeChosen() {
        val main = AppHost.launchToMain() as MainActivity
        val dialog = openSkuChoice(main)
        val view = dialog.requireView()
        // Apel Fuji 203: Besar with 500g (203-3) is sold out, Besar with 1kg (203-4) costs 56000
        label(view, "Besar").performClick()
        assertFalse(label(view, "500g").isEnabled)
        assertTrue(label(view, "1kg").isEnabled)
        label(view, "1kg").performClick()
        assertEquals("56000", view.findViewById<TextView>(R.id.priceTv).text.toString())
        view.findViewById<View>(R.id.sizeAddTv).performClick()
        val details = dialog.requireParentFragment().requireView()
        view.findViewById<View>(R.id.addToShopCarTv).performClick()
        assertTrue(AppHost.waitFor(5_000) { server.cartLine("203-4") != null && !dialog.isAdded })
        assertEquals(2, server.cartLine("203-4")!!["num"].asInt)
        // the picture flies to the cart icon (600 ms), then its badge counts the seed's 11 and these 2
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("13", details.findViewById<TextView>(R.id.iv_shopCartCount).text.toString())
    }

    @Test
    fun theDetailsReviewsBlockOpensTheReviewsPageListingAllTheProductsComments() {
        val main = AppHost.launchToMain() as MainActivity
        val home = main.findFragment(MainFragment::class.java).childFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        val list = home.requireView().findViewById<RecyclerView>(R.id.homeRecyclerView)
        // the new-products row (typeNo 28) starts with Pisang Cavendish 201, which has three reviews
        val row = 12
        var products: RecyclerView? = null
        assertTrue(AppHost.waitFor(10_000) {
            list.scrollToPosition(row)
            products = list.findViewHolderForAdapterPosition(row)?.itemView?.findViewById(R.id.productListView)
            products?.findViewHolderForAdapterPosition(0) != null
        })
        products!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(AppHost.waitFor(5_000) { main.findFragment(CommodityDetailFragment::class.java)?.view != null })
        val details = main.findFragment(CommodityDetailFragment::class.java).requireView()
        // the details show the count and the newest two; "more" opens the page of all three, newest first
        val more = details.findViewById<View>(R.id.moreReviewsTv)
        assertTrue(AppHost.waitFor(5_000) { more.isShown })
        assertEquals("(3)", details.findViewById<TextView>(R.id.reviewsCountTv).text.toString())
        more.performClick()
        // newest first; the page holds all three (its footer says no more) and shows the first rows
        val comments = listOf("Pisangnya manis dan matang pas", "Segar, pengiriman cepat", "Ada yang sedikit memar")
        assertTrue(AppHost.waitFor(5_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            val rows = main.findFragment(GoodsReviewsFragment::class.java)?.view?.findViewById<RecyclerView>(R.id.mRecyclerView)
            (rows?.adapter as CommentAdapter?)?.data?.map { it.comment } == comments
        })
        val shown = AppHost.screen(main)
        assertTrue(shown, shown.contains("fragments: [GoodsReviewsFragment]") && shown.contains(comments[0]) && shown.contains("No More Data"))
    }

    companion object {
        /** The seed user's cart line of this SKU, or null. */
        fun ShopServer.cartLine(skuId: String) =
            state().getAsJsonArray("users")[0].asJsonObject.getAsJsonArray("cart").map { it.asJsonObject }.firstOrNull { it["skuId"]?.asString == skuId }

        /** Taps product 203 in the home page's daily-new row, then the details' add to cart, which asks for a SKU. */
        fun openSkuChoice(main: MainActivity): SkuSelectDialog {
            val home = main.findFragment(MainFragment::class.java).childFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
            val list = home.requireView().findViewById<RecyclerView>(R.id.homeRecyclerView)
            val row = 7
            var products: RecyclerView? = null
            assertTrue(AppHost.waitFor(10_000) {
                list.scrollToPosition(row)
                products = list.findViewHolderForAdapterPosition(row)?.itemView?.findViewById(R.id.mRecyclerView_XP)
                products?.findViewHolderForAdapterPosition(0) != null
            })
            products!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            assertTrue(AppHost.waitFor(5_000) { main.findFragment(CommodityDetailFragment::class.java)?.view != null })
            val details = main.findFragment(CommodityDetailFragment::class.java)
            assertTrue(AppHost.waitFor(5_000) { AppHost.screen(main).contains("Apel Fuji") })
            details.requireView().findViewById<View>(R.id.mb_addToCart).performClick()
            assertTrue(AppHost.waitFor(5_000) { details.childFragmentManager.findFragmentByTag("SkuSelectDialog")?.view != null })
            return details.childFragmentManager.findFragmentByTag("SkuSelectDialog") as SkuSelectDialog
        }

        /** The dialog's spec value labelled text. */
        fun label(view: View, text: String): TextView = labels(view).single { it.text.toString() == text }

        private fun labels(view: View): List<TextView> = when {
            view.id == R.id.itemTv -> listOf(view as TextView)
            view is ViewGroup -> (0 until view.childCount).flatMap { labels(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
