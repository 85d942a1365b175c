package com.bravovel.freshstore

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.cview.BottomBar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import shopserver.ShopServer
import unnamed.CategoryFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import unnamed.CategoryRightFragment
import unnamed.HomeTabHost
import unnamed.MainFragment
import unnamed.ProductListAdapter
import unnamed.ProductListFragment

/** The category tab from the launcher: switching categories shows each one's products. */
@RunWith(RobolectricTestRunner::class)
class CategoryTest {
    private lateinit var server: ShopServer

    @Before
    fun setUp() {
        server = AppHost.startServer()
        AppHost.logIn()
    }

    @After
    fun tearDown() {
        AppHost.finishAll()
        server.stop()
    }

    @Test
    fun switchingCategoryShowsItsProductsAndAnEmptyOneItsEmptyState() {
        val main = AppHost.launchToMain() as MainActivity
        main.findViewById<BottomBar>(R.id.bottomBar).setCurrentItem(1)
        // single() fails the test if the MainFragment holds no CategoryFragment or more than one.
        val category = main.findFragment(MainFragment::class.java).childFragmentManager.fragments.filterIsInstance<CategoryFragment>().single()
        val left = category.requireView().findViewById<RecyclerView>(R.id.left_menu)
        val pager = category.requireView().findViewById<ViewPager>(R.id.mViewPager)
        // the page the pager shows: the one laid out where it is scrolled to
        fun shown() = category.childFragmentManager.fragments.filterIsInstance<CategoryRightFragment>()
            .singleOrNull { it.view?.left == pager.scrollX }?.view
        // shown() is null until the pager lays out a page, and texts(null) is empty, so the wait
        // keeps polling instead of failing.
        assertTrue(AppHost.waitFor(10_000) { texts(shown()).contains("Bayam Hijau 250g") })
        // The left menu lists 4 categories, so positions 1 and 3 tapped below both exist.
        assertEquals(4, left.adapter!!.itemCount)

        tapCategory(left, 1)
        assertTrue(AppHost.waitFor(10_000) { texts(shown()).contains("Mangga Harum Manis 1kg") })
        assertFalse(texts(shown()).contains("Bayam Hijau 250g"))
        // add to cart from the list: the user's one Mangga (202) becomes two, and the badge follows
        val products = shown()!!.findViewById<RecyclerView>(R.id.right_menu)
        (0 until products.childCount).map { products.getChildAt(it) }.single { texts(it).contains("Mangga Harum Manis 1kg") }
            .findViewById<View>(R.id.iv_addCart).performClick()
        val cartTab = main.findViewById<BottomBar>(R.id.bottomBar).getTab(2)!!
        assertTrue(AppHost.waitFor(5_000) { cartTab.getUnreadCount() == 12 })
        val cart = server.state().getAsJsonArray("users")[0].asJsonObject.getAsJsonArray("cart")
        // The check reads the server's stored cart, not the screen. Lines with no skuId give null
        // and never match, and single() fails if the 202 line is missing or duplicated.
        assertEquals(2, cart.single { it.asJsonObject["skuId"]?.asString == "202" }.asJsonObject["num"].asInt)

        tapCategory(left, 3)
        assertTrue(AppHost.waitFor(10_000) { shown()?.findViewById<View>(R.id.emptyView)?.visibility == View.VISIBLE })
        // With no row text starting with "Rp", no price is visible on the empty category's page.
        assertTrue(texts(shown()).none { it.startsWith("Rp") })
    }

    /** Breaks if a subcategory's products stop paging on after a full page of 20, a recreated page loses its subcategory, or a failed page keeps its spinner. */
    @Test
    fun aSubcategorysProductsPageOnAfterEachFullPage() {
        // Sayur Daun (11) holds Bayam, Kangkung and 43 copies of Bayam: pages of 20, 20 and 5
        server.edit { state ->
            val products = state.getAsJsonArray("products")
            // Each deepCopy keeps Bayam's other fields, so the copies land in the same
            // subcategory. Their ids run from "91" (n = 1) to "943" (n = 43).
            val bayam = products.first { it.asJsonObject["id"].asString == "101" }.asJsonObject
            (1..43).forEach { n -> products.add(bayam.deepCopy().apply { addProperty("id", "9$n"); addProperty("name", "Bayam $n") }) }
        }
        val main = AppHost.launchToMain() as MainActivity
        main.findViewById<BottomBar>(R.id.bottomBar).setCurrentItem(1)
        val category = main.findFragment(MainFragment::class.java).childFragmentManager.fragments.filterIsInstance<CategoryFragment>().single()
        // the first page's grid of Sayur's subcategories: Sayur Daun opens its products
        var grid: RecyclerView? = null
        assertTrue(AppHost.waitFor(10_000) {
            grid = category.childFragmentManager.fragments.filterIsInstance<CategoryRightFragment>().firstOrNull()?.view?.findViewById(R.id.categoryList)
            grid?.findViewHolderForAdapterPosition(0) != null
        })
        grid!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val host = OrderFlows.top(main, HomeTabHost::class.java)
        val shown = { host.childFragmentManager.fragments.filterIsInstance<ProductListFragment>().firstOrNull()?.view }
        // This yields null while no list or adapter is shown, so the waits below compare against
        // null and keep polling.
        val count = { (shown()?.findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter as ProductListAdapter?)?.data?.size }
        val refresh = { shown()!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout) }
        assertTrue(OrderFlows.waitWithClock(10_000) { count() == 20 })
        refresh().autoLoadMore()
        // Reaching 40 alone is not enough: state None also shows that the load-more spinner has
        // ended before the next load is started.
        assertTrue(OrderFlows.waitWithClock(10_000) { count() == 40 && refresh().state == RefreshState.None })
        refresh().autoLoadMore()
        // 45 is 20 + 20 + 5, so the third page is the short last one.
        assertTrue(OrderFlows.waitWithClock(10_000) { count() == 45 })

        // recreated by the system, the page shows Sayur's subcategories and Sayur Daun's first page again
        val again = AppHost.recreate(main) as MainActivity
        val restored = OrderFlows.top(again, HomeTabHost::class.java)
        // A count of 2 is the number of Sayur's subcategories in the seed.
        assertTrue(OrderFlows.waitWithClock(10_000) { restored.requireView().findViewById<RecyclerView>(R.id.categoryList).adapter?.itemCount == 2 })
        val first = { restored.childFragmentManager.fragments.filterIsInstance<ProductListFragment>().firstOrNull()?.view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter as ProductListAdapter? }
        assertTrue(OrderFlows.waitWithClock(10_000) { first()?.data?.size == 20 })
        // A first item of Bayam Hijau shows that the restored list starts again at page one of
        // Sayur Daun.
        assertEquals("Bayam Hijau 250g", first()!!.data.first().name)

        // with the shop out of reach, a load-more that fails (its list emptied) still ends its spinner
        server.stop()
        // The layout is looked up once, after the restore, and the same instance is polled for its
        // state below.
        val footer = restored.childFragmentManager.fragments.filterIsInstance<ProductListFragment>().first().requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
        footer.autoLoadMore()
        assertTrue(OrderFlows.waitWithClock(10_000) { first()?.data?.isEmpty() == true })
        assertTrue(OrderFlows.waitWithClock(5_000) { footer.state == RefreshState.None })
    }

    /**
     * Recursion checks each view's own visibility. A hidden ViewGroup therefore drops its whole
     * subtree, and non-text leaves add nothing.
     */
    private fun texts(view: View?): List<String> = when {
        view == null || view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    private fun tapCategory(left: RecyclerView, position: Int) {
        // The result of waitFor is ignored here. If the row never binds, the !! on the next line
        // throws instead of an assertion failing.
        AppHost.waitFor(2_000) { left.findViewHolderForAdapterPosition(position) != null }
        left.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }
}
