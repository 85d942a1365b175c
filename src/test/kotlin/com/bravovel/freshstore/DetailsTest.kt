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
import com.bravovel.freshstore.module.commodity.view.PromotionView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import shopserver.ShopServer
import unnamed.CommentAdapter
import unnamed.CommodityDetailFragment
import unnamed.ConfirmOrderFragment
import unnamed.GoodsReviewsFragment
import unnamed.HomeFragment
import unnamed.MainFragment
import unnamed.SkuSelectDialog
import java.time.Duration

/** A product's details from the home page, its SKU choice and the chosen SKU in the cart, its reviews, promotions and coupons, buy now. */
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
        // Pisang Cavendish 201 has three reviews
        val details = openBananas(main).requireView()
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

        // recreated by the system, the page asks for the same product's reviews again
        val again = AppHost.recreate(main) as MainActivity
        assertTrue(AppHost.waitFor(5_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            val rows = again.findFragment(GoodsReviewsFragment::class.java)?.view?.findViewById<RecyclerView>(R.id.mRecyclerView)
            (rows?.adapter as CommentAdapter?)?.data?.map { it.comment } == comments
        })

        // with 20 reviews more, the first page is full; with the shop out of reach, a load-more that fails still ends its spinner
        server.edit { state -> state.getAsJsonArray("comments").let { all -> repeat(20) { all.add(all[0].deepCopy()) } } }
        val page = again.findFragment(GoodsReviewsFragment::class.java)!!.requireView()
        val swipe = page.findViewById<SmartRefreshLayout>(R.id.swipeLayout)
        swipe.autoRefresh()
        assertTrue(OrderFlows.waitWithClock(5_000) { (page.findViewById<RecyclerView>(R.id.mRecyclerView).adapter as CommentAdapter).data.size == 20 && swipe.state == RefreshState.None })
        server.stop()
        swipe.autoLoadMore()
        assertTrue(OrderFlows.waitWithClock(5_000) { swipe.state == RefreshState.None })
    }

    /** Breaks if the details stop showing the stand-in's promotions and coupons for the product, or a coupon collected there is not the user's, once, and shown as collected when the details open again. */
    @Test
    fun theDetailsShowThePromotionsAndACouponCollectedThereIsTheUsersOnce() {
        val main = AppHost.launchToMain() as MainActivity
        var details = openApples(main)
        // Apel Fuji 203: the fruit promotion, and the coupons for every product and for fruit
        assertTrue(AppHost.waitFor(5_000) { AppHost.screen(main).contains("Belanja Rp60.000 hemat Rp10.000") })
        assertTrue(AppHost.screen(main).contains("Belanja Rp40.000 hemat Rp5.000"))
        var row = openCoupon(details, "BUAH5")
        row.findViewById<View>(R.id.getTv).performClick()
        val held = { synchronized(server) { server.state().getAsJsonArray("users")[0].asJsonObject.getAsJsonArray("coupons")?.map { it.asJsonObject }.orEmpty() } }
        assertTrue(AppHost.waitFor(5_000) { held().isNotEmpty() })
        assertEquals(listOf("BUAH5" to "unused"), held().map { it["alias"].asString to it["state"].asString })
        assertEquals(3L, held().single()["templateId"].asLong)
        assertTrue(AppHost.waitFor(5_000) { openCoupon(details, "BUAH5").findViewById<TextView>(R.id.getTv).text == "Collected" })

        // the details opened again show it collected, from the stand-in, and it can't be taken twice
        details.requireView().findViewById<PromotionView>(R.id.promotionView).dismissCouponDialog()
        details.requireView().findViewById<View>(R.id.iv_back).performClick()
        assertTrue(AppHost.waitFor(5_000) { main.findFragment(CommodityDetailFragment::class.java) == null })
        details = openApples(main)
        assertTrue(AppHost.waitFor(5_000) { AppHost.screen(main).contains("Belanja Rp40.000 hemat Rp5.000") })
        row = openCoupon(details, "BUAH5")
        assertFalse(row.findViewById<View>(R.id.getTv).isEnabled)
        assertTrue(openCoupon(details, "HEMAT10").findViewById<View>(R.id.getTv).isEnabled)
        assertEquals(1, held().size)
    }

    /** Breaks if the details show the product's price more than once, or buy now in the SKU choice stops opening Confirm order with that one product at the chosen SKU's price, with the stand-in's amounts for it. */
    @Test
    fun buyNowOpensConfirmOrderWithTheChosenSkuAndItsAmounts() {
        val main = AppHost.launchToMain() as MainActivity
        val details = openBananas(main)
        assertTrue(AppHost.waitFor(5_000) { AppHost.screen(main).contains("Pisang Cavendish") })
        // the price of its cheapest SKU shows once (the recommendations below may list the product again)
        assertEquals(1, shownTexts(details.requireView()).count { it == "Rp22000" })
        // its one picture, the cover, is counted once
        assertEquals("1/1", details.requireView().findViewById<TextView>(R.id.imageCountTv).text.toString())
        details.requireView().findViewById<View>(R.id.mb_addToCart).performClick()
        assertTrue(AppHost.waitFor(5_000) { details.childFragmentManager.findFragmentByTag("SkuSelectDialog")?.view != null })
        val dialog = details.childFragmentManager.findFragmentByTag("SkuSelectDialog") as SkuSelectDialog
        // 201-2, two bunches: 42000 (the cheapest SKU costs 22000)
        label(dialog.requireView(), "2 sisir").performClick()
        dialog.requireView().findViewById<View>(R.id.promptlyBuyTv).performClick()

        assertTrue(AppHost.waitFor(5_000) { main.findFragment(ConfirmOrderFragment::class.java)?.view?.findViewById<TextView>(R.id.tvConfirmPaymentAmount)?.text?.isNotEmpty() == true })
        val confirm = main.findFragment(ConfirmOrderFragment::class.java).requireView()
        val text = { id: Int -> confirm.findViewById<TextView>(id).text.toString() }
        val line = confirm.findViewById<RecyclerView>(R.id.rvConfirmGoods)
        assertEquals(1, line.adapter!!.itemCount)
        val shown = AppHost.screen(main)
        assertTrue(shown, shown.contains("Pisang Cavendish") && shown.contains("x1"))
        // the stand-in's check of that SKU alone; the amount to pay adds the freight of the way chosen
        assertEquals("Rp42000", text(R.id.tvConfirmProductAmount))
        val freight = text(R.id.tvConfirmFreightAmount).removePrefix("Rp").toLong()
        assertEquals("Rp${42000 + freight}", text(R.id.tvConfirmPaymentAmount))
        assertEquals("Rp42000", line.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_price).text.toString())
    }

    /** The row of the coupon with this alias in the details' coupon list, opening the list when it is closed. */
    private fun openCoupon(details: CommodityDetailFragment, alias: String): View {
        val promotions = details.requireView().findViewById<PromotionView>(R.id.promotionView)
        if (promotions.couponDialog?.isShowing != true) promotions.findViewById<View>(R.id.coupon_ll).performClick()
        val list = promotions.couponDialog!!.findViewById<RecyclerView>(R.id.couponList)
        val position = promotions.dataInfo.coupons.indexOfFirst { it.alias == alias }
        assertTrue(AppHost.waitFor(5_000) { list.findViewHolderForAdapterPosition(position) != null })
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    companion object {
        /** The seed user's cart line of this SKU, or null. */
        fun ShopServer.cartLine(skuId: String) =
            state().getAsJsonArray("users")[0].asJsonObject.getAsJsonArray("cart").map { it.asJsonObject }.firstOrNull { it["skuId"]?.asString == skuId }

        /** Taps product 203 in the home page's daily-new row, then the details' add to cart, which asks for a SKU. */
        fun openSkuChoice(main: MainActivity): SkuSelectDialog {
            val details = openApples(main)
            assertTrue(AppHost.waitFor(5_000) { AppHost.screen(main).contains("Apel Fuji") })
            details.requireView().findViewById<View>(R.id.mb_addToCart).performClick()
            assertTrue(AppHost.waitFor(5_000) { details.childFragmentManager.findFragmentByTag("SkuSelectDialog")?.view != null })
            return details.childFragmentManager.findFragmentByTag("SkuSelectDialog") as SkuSelectDialog
        }

        /** The details of Apel Fuji 203, the first of the home page's daily-new row. */
        fun openApples(main: MainActivity) = openProduct(main, 7, R.id.mRecyclerView_XP)

        /** The details of Pisang Cavendish 201, the first of the home page's new-products row (typeNo 28). */
        fun openBananas(main: MainActivity) = openProduct(main, 12, R.id.productListView)

        /** Taps the first product of the home list's row that shows its products in the list listId. */
        private fun openProduct(main: MainActivity, row: Int, listId: Int): CommodityDetailFragment {
            val home = main.findFragment(MainFragment::class.java).childFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
            val list = home.requireView().findViewById<RecyclerView>(R.id.homeRecyclerView)
            var products: RecyclerView? = null
            assertTrue(AppHost.waitFor(10_000) {
                list.scrollToPosition(row)
                products = list.findViewHolderForAdapterPosition(row)?.itemView?.findViewById(listId)
                products?.findViewHolderForAdapterPosition(0) != null
            })
            products!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            assertTrue(AppHost.waitFor(5_000) { main.findFragment(CommodityDetailFragment::class.java)?.view != null })
            return main.findFragment(CommodityDetailFragment::class.java)
        }

        /** The dialog's spec value labelled text. */
        fun label(view: View, text: String): TextView = labels(view).single { it.text.toString() == text }

        /** The texts of the TextViews on screen in view, outside its lists (of other products and reviews). */
        private fun shownTexts(view: View): List<String> = when {
            !view.isShown || view is RecyclerView -> emptyList()
            view is TextView -> listOf(view.text.toString())
            view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
            else -> emptyList()
        }

        private fun labels(view: View): List<TextView> = when {
            view.id == R.id.itemTv -> listOf(view as TextView)
            view is ViewGroup -> (0 until view.childCount).flatMap { labels(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
