/*
 * Opens each promotion from its entry point and checks what reaches the server's cart. The flash
 * sale and the limited discounts come from the moreActivity bridge call of the mine tab's first H5
 * page. New products and packages come from home rows, and the pre-sale comes from the daily
 * sign-in's recommendations. Each test gets a fresh server and log-in in setUp, and tearDown
 * finishes every activity and stops the server. Lists are reached through lambdas that look the
 * fragment up again on each call, since pages build their views after loading. Card taps go
 * through addCartOf or addAmountOf, which wait for the row's layout first.
 */
package com.bravovel.freshstore

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.base.FragmentWrapperActivity
import com.bravovel.freshstore.bean.ProductListDTOs
import com.google.android.material.tabs.TabLayout
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import shopserver.ShopServer
import unnamed.AdvanceSaleFragment
import unnamed.AdvanceSaleProductAdapter
import unnamed.ChangeNumDialogFragment
import unnamed.CommodityDetailFragment
import unnamed.LimitDiscountsFragment
import unnamed.ProductListAdapter
import unnamed.RouteFactory
import unnamed.SaleAdDialogFragment
import unnamed.SignFragment
import unnamed.SlidePageFragment
import unnamed.SpikeFragment
import unnamed.SpikeGoodsFragment
import unnamed.SpikeProductAdapter

/** Promotions: the flash sale, limited discounts, new products, a product's packages and the pre-sale, each from what opens it, into the cart. */
@RunWith(RobolectricTestRunner::class)
class PromotionsTest {
    /**
     * Set anew in every setUp; the tests read its state to see what reached the cart and its
     * request log to see what was sent.
     */
    private lateinit var server: ShopServer

    @Before
    fun setUp() {
        server = AppHost.startServer()
        AppHost.logIn()
        AppHost.holdPosition(true)
    }

    @After
    fun tearDown() {
        // tearDown undoes setUp in reverse order: first the activities, then the server, then
        // holdPosition.
        AppHost.finishAll()
        server.stop()
        AppHost.holdPosition(false)
    }

    /** Breaks if a page's "more" of the flash sale stops opening its sessions, the running one's goods, or their + the cart. */
    @Test
    fun theFlashSaleShowsItsSessionsAndTheRunningOnesGoodsGoToTheCart() {
        val (page, web) = Pages.openMineRowPage()
        // The argument "kill" makes moreActivity open the flash sale; the bridge's reply is not
        // checked, only the fragment it opens.
        Pages.callFromPage(web, "moreActivity", "kill")
        val spike = { page.findFragment(SpikeFragment::class.java) }
        // Three tabs mean the sessions have loaded; waiting on the tab count keeps the goods-page
        // lookup below from running before those pages exist.
        assertTrue(AppHost.waitFor(5_000) { spike()?.view?.findViewById<TabLayout>(R.id.tabLayout)?.tabCount == 3 })
        // The first session page is the running session, whose two goods must load before product
        // 202 is looked up.
        val goods = spike()!!.childFragmentManager.fragments.filterIsInstance<SpikeGoodsFragment>().first()
        val list = { goods.view?.findViewById<RecyclerView>(R.id.mRecyclerView) }
        assertTrue(AppHost.waitFor(5_000) { (list()?.adapter as SpikeProductAdapter?)?.data?.size == 2 })
        // The product is found by its id, not its position, so the order of goods in the session
        // does not matter.
        val mango = (list()!!.adapter as SpikeProductAdapter).data.indexOfFirst { it?.id == "202" }
        assertTrue(AppHost.waitFor(2_000) { list()!!.findViewHolderForAdapterPosition(mango) != null })
        list()!!.findViewHolderForAdapterPosition(mango)!!.itemView.findViewById<View>(R.id.iv_addCart).performClick()
        // A single tap must leave the seed user's line for 202 at 2; the check polls the server
        // state.
        assertTrue(AppHost.waitFor(5_000) { Pages.cartLine(server, "202")?.get("num")?.asInt == 2 })
    }

    /** Breaks if a session that has not begun lets its goods into the cart. */
    @Test
    fun aLaterSessionsGoodsCannotYetGoToTheCart() {
        val (page, web) = Pages.openMineRowPage()
        Pages.callFromPage(web, "moreActivity", "kill")
        val spike = { page.findFragment(SpikeFragment::class.java) }
        assertTrue(AppHost.waitFor(5_000) { spike()?.view?.findViewById<TabLayout>(R.id.tabLayout)?.tabCount == 3 })
        // Selecting the second tab brings up its session page; the second SpikeGoodsFragment among
        // the children is taken as that page.
        spike()!!.requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        val later = spike()!!.childFragmentManager.fragments.filterIsInstance<SpikeGoodsFragment>()[1]
        val list = { later.view?.findViewById<RecyclerView>(R.id.mRecyclerView) }
        assertTrue(AppHost.waitFor(5_000) { list()?.findViewHolderForAdapterPosition(0) != null })
        // The + is expected to be INVISIBLE, not GONE, so the card keeps its layout while the + is
        // hidden.
        assertEquals(View.INVISIBLE, list()!!.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_addCart).visibility)
    }

    /** Breaks if a page's "more" of a promotion stops listing its products or adding one to the cart. */
    @Test
    fun theLimitedDiscountsListThePromotionsProductsAndAddOneToTheCart() {
        val (page, web) = Pages.openMineRowPage()
        // An object with an id, in place of the string "kill", makes moreActivity open the limited
        // discounts of promotion PR1.
        Pages.callFromPage(web, "moreActivity", JSONObject().put("id", "PR1"))
        val list = { page.findFragment(LimitDiscountsFragment::class.java)?.view?.findViewById<RecyclerView>(R.id.mRecyclerView) }
        // All three products are waited for so that the index lookup in addCartOf sees the whole
        // list.
        assertTrue(AppHost.waitFor(5_000) { (list()?.adapter as ProductListAdapter?)?.data?.size == 3 })
        val mango = addCartOf(list()!!, "202")
        mango.performClick()
        assertTrue(AppHost.waitFor(5_000) { Pages.cartLine(server, "202")?.get("num")?.asInt == 2 })
    }

    /** Breaks if the home's new-products "more" stops opening their landing page, or its + the cart. */
    @Test
    fun theNewProductsMoreOpensTheirLandingPageAndItsProductsGoToTheCart() {
        val main = AppHost.launchToMain() as MainActivity
        // the new-products row (typeNo 28): its header is its "more"
        Pages.homeRow(main, 12) { it.findViewById<View>(R.id.newProductHead) }.performClick()
        val landing = { main.findFragment(SlidePageFragment::class.java)?.view }
        // The title confirms which landing page the header opened.
        assertTrue(AppHost.waitFor(5_000) { landing()?.findViewById<TextView>(R.id.titleTv)?.text?.toString() == "Produk Baru" })
        val list = landing()!!.findViewById<RecyclerView>(R.id.mRecyclerView)
        assertTrue(AppHost.waitFor(5_000) { (list.adapter as ProductListAdapter).data.size == 4 })
        addCartOf(list, "102").performClick()
        assertTrue(AppHost.waitFor(5_000) { Pages.cartLine(server, "102")?.get("num")?.asInt == 1 })
    }

    /** Breaks if a product's package stops opening the packages page, or its + stops putting the package in the cart. */
    @Test
    fun aProductsPackageOpensThePackagesPageAndGoesToTheCart() {
        val main = AppHost.launchToMain() as MainActivity
        // the daily-new row (typeNo 9): its second product, Kangkung 102, is in the package K1
        Pages.homeRow(main, 7) { it.findViewById<RecyclerView>(R.id.mRecyclerView_XP)?.findViewHolderForAdapterPosition(1)?.itemView }.performClick()
        val packages = { main.findFragment(CommodityDetailFragment::class.java)?.view?.findViewById<RecyclerView>(R.id.packageRV) }
        assertTrue(AppHost.waitFor(5_000) { packages()?.findViewHolderForAdapterPosition(0) != null })
        // The first package row opens a page held by RouteFactory, whose first card is expected to
        // be package K1.
        packages()!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val list = { main.findFragment(RouteFactory::class.java)?.view?.findViewById<RecyclerView>(R.id.mRecyclerView) }
        assertTrue(AppHost.waitFor(5_000) { list()?.findViewHolderForAdapterPosition(0) != null })
        val card = list()!!.findViewHolderForAdapterPosition(0)!!.itemView
        // The name is checked before the tap, so a wrong first card fails here and not later as a
        // missing cart line.
        assertEquals("Paket Sayur Sop", card.findViewById<TextView>(R.id.tv_packageName).text.toString())
        card.findViewById<View>(R.id.iv_addCart).performClick()
        // cartLine matches this line by its comboId, since a package line has no skuId.
        assertTrue(AppHost.waitFor(5_000) { Pages.cartLine(server, "K1")?.get("num")?.asInt == 2 })
    }

    /** Breaks if a pre-sale product's + stops opening the pre-sale with it chosen, the stock check stops raising its amount and total, or leaving with a choice stops asking first. */
    @Test
    fun aPreSaleProductOpensThePreSaleWhereItsAmountIsCheckedAndLeavingAsksFirst() {
        val (page, sale) = openPreSale()
        // One more 103 on top of the one already chosen: 2 at Rp18000 each makes Rp36000, once the
        // stock check allows it.
        addAmountOf(sale()!!, "103")
        assertTrue(AppHost.waitFor(5_000) { sale()!!.findViewById<TextView>(R.id.tv_totalMoney).text.toString() == "Rp36000" })
        // a number typed in the count dialog is the amount: 2 becomes 3
        val list = sale()!!.findViewById<RecyclerView>(R.id.mRecyclerView)
        // Tapping the count opens ChangeNumDialogFragment in the pre-sale fragment's child
        // manager, under the tag TAG.
        list.findViewHolderForAdapterPosition((list.adapter as AdvanceSaleProductAdapter).data.indexOfFirst { it.id == "103" })!!.itemView.findViewById<View>(R.id.tv_countValueX).performClick()
        val dialogs = page.findFragment(AdvanceSaleFragment::class.java)!!.childFragmentManager
        assertTrue(AppHost.waitFor(2_000) { (dialogs.findFragmentByTag("TAG") as ChangeNumDialogFragment?)?.dialog != null })
        val count = (dialogs.findFragmentByTag("TAG") as ChangeNumDialogFragment).dialog!!
        // The typed 3 replaces the amount rather than adding to it: 3 × Rp18000 = Rp54000.
        count.findViewById<EditText>(R.id.tv_count).setText("3")
        count.findViewById<View>(R.id.tv_commit).performClick()
        assertTrue(AppHost.waitFor(5_000) { sale()!!.findViewById<TextView>(R.id.tv_totalMoney).text.toString() == "Rp54000" })

        // Going back while a product is chosen shows SaleAdDialogFragment, tagged 121212, in place
        // of leaving at once.
        page.onBackPressed()
        val ask = { page.findFragment(AdvanceSaleFragment::class.java)?.childFragmentManager?.findFragmentByTag("121212") as SaleAdDialogFragment? }
        assertTrue(AppHost.waitFor(2_000) { ask()?.dialog?.isShowing == true })
        // giving the choice up leaves the pre-sale
        ask()!!.dialog!!.findViewById<View>(R.id.btn_cancel).performClick()
        // Only the pre-sale fragment is checked to be gone; the wrapper activity may stay.
        assertTrue(AppHost.waitFor(2_000) { page.findFragment(AdvanceSaleFragment::class.java) == null })
    }

    /** Breaks if the pre-sale lets an amount past the stock: the stand-in refuses it and the amount and total stay. */
    @Test
    fun thePreSaleKeepsTheAmountWhenTheStockIsShort() {
        // Stock 1 on 103's first SKU is set before anything opens, so the one already chosen is
        // the most the check allows.
        server.edit { state ->
            state.getAsJsonArray("products").map { it.asJsonObject }.first { it["id"].asString == "103" }
                .getAsJsonArray("skus")[0].asJsonObject.addProperty("stock", 1)
        }
        val (_, sale) = openPreSale()
        addAmountOf(sale()!!, "103")
        // The wait is on the server's request log, since the screen shows no sign that the stock
        // check was refused.
        assertTrue(AppHost.waitFor(5_000) { server.requests().contains("POST cart/app/checkStock") })
        // A fixed half-second wait whose condition is always false, so a late change to the total
        // has time to show before the check.
        AppHost.waitFor(500) { false }
        // The total is still one at Rp18000.
        assertEquals("Rp18000", sale()!!.findViewById<TextView>(R.id.tv_totalMoney).text.toString())
    }

    /**
     * From the launcher, the mine tab's daily sign-in, whose recommended Kentang 103 is sold ahead
     * (isPresell "2"): its + opens the pre-sale with one of it chosen (Rp18000).
     */
    private fun openPreSale(): Pair<FragmentWrapperActivity, () -> View?> {
        val main = AppHost.launchToMain() as MainActivity
        Pages.mineTab(main).requireView().findViewById<View>(R.id.tv_dailySign).performClick()
        // The sign-in page is started from the intent its tap sent, which nextPage picks up.
        val page = AppHost.start<FragmentWrapperActivity>(Pages.nextPage())
        val recommended = { page.findFragment(SignFragment::class.java)?.view?.findViewById<RecyclerView>(R.id.mRecyclerView) }
        assertTrue(AppHost.waitFor(5_000) { recommended()?.adapter is ProductListAdapter })
        addCartOf(recommended()!!, "103").performClick()
        // Returned as a lambda, so each later lookup sees the pre-sale fragment's current view.
        val sale = { page.findFragment(AdvanceSaleFragment::class.java)?.view }
        assertTrue(AppHost.waitFor(5_000) { sale()?.findViewById<TextView>(R.id.tv_totalMoney)?.text?.toString() == "Rp18000" })
        return page to sale
    }

    /** Taps the pre-sale's + of productId. */
    private fun addAmountOf(sale: View, productId: String) {
        val list = sale.findViewById<RecyclerView>(R.id.mRecyclerView)
        // Unlike addCartOf, this neither scrolls nor checks the index, so productId must be in the
        // data and its row already laid out.
        val position = (list.adapter as AdvanceSaleProductAdapter).data.indexOfFirst { it.id == productId }
        assertTrue(AppHost.waitFor(2_000) { list.findViewHolderForAdapterPosition(position) != null })
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.tv_add).performClick()
    }

    /** The + of the product productId in a list of product cards, once its card is laid out. */
    private fun addCartOf(list: RecyclerView, productId: String): View {
        val position = (list.adapter as ProductListAdapter).data.indexOfFirst { (it as ProductListDTOs?)?.id == productId }
        // A missing product fails here with -1 instead of as a wait on a holder that never comes.
        assertTrue(position >= 0)
        // Scrolling is repeated on each poll until the card is laid out, since its holder is null
        // until then.
        assertTrue(AppHost.waitFor(2_000) { list.scrollToPosition(position); list.findViewHolderForAdapterPosition(position) != null })
        return list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.iv_addCart)
    }
}
