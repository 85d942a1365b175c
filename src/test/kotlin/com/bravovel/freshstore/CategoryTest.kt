/*
 * Checks the category tab against a local ShopServer. The left menu switches the page shown in the
 * right-hand ViewPager, and the test reads only what that page visibly shows. It moves from the
 * first category to the second, adds a product to the cart from the list and checks both the badge
 * and the server's cart. Then it opens the fourth category, which is empty. Together, shown() and
 * texts() define what is visible: text inside a VISIBLE subtree of the page the pager is scrolled
 * to.
 */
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
import unnamed.CategoryRightFragment
import unnamed.MainFragment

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
        val category = main.findFragment(MainFragment::class.java).childFragmentManager.fragments.filterIsInstance<CategoryFragment>().single()
        val left = category.requireView().findViewById<RecyclerView>(R.id.left_menu)
        val pager = category.requireView().findViewById<ViewPager>(R.id.mViewPager)
        // the page the pager shows: the one laid out where it is scrolled to
        fun shown() = category.childFragmentManager.fragments.filterIsInstance<CategoryRightFragment>()
            .singleOrNull { it.view?.left == pager.scrollX }?.view
        // Bayam Hijau 250g is in the first category, which is shown before any tap.
        assertTrue(AppHost.waitFor(10_000) { texts(shown()).contains("Bayam Hijau 250g") })
        // There are four categories, so positions 1 and 3 below are the second one and the last
        // one.
        assertEquals(4, left.adapter!!.itemCount)

        tapCategory(left, 1)
        assertTrue(AppHost.waitFor(10_000) { texts(shown()).contains("Mangga Harum Manis 1kg") })
        assertFalse(texts(shown()).contains("Bayam Hijau 250g"))
        // add to cart from the list: the user's one Mangga (202) becomes two, and the badge follows
        val products = shown()!!.findViewById<RecyclerView>(R.id.right_menu)
        (0 until products.childCount).map { products.getChildAt(it) }.single { texts(it).contains("Mangga Harum Manis 1kg") }
            .findViewById<View>(R.id.iv_addCart).performClick()
        val cartTab = main.findViewById<BottomBar>(R.id.bottomBar).getTab(2)!!
        // Worked number: a badge of 12 is the seed's 11 units plus the one Mangga just added.
        assertTrue(AppHost.waitFor(5_000) { cartTab.getUnreadCount() == 12 })
        val cart = server.state().getAsJsonArray("users")[0].asJsonObject.getAsJsonArray("cart")
        assertEquals(2, cart.single { it.asJsonObject["skuId"]?.asString == "202" }.asJsonObject["num"].asInt)

        tapCategory(left, 3)
        // Position 3 is a category without products: its empty view is shown and no price text is
        // left on the page.
        assertTrue(AppHost.waitFor(10_000) { shown()?.findViewById<View>(R.id.emptyView)?.visibility == View.VISIBLE })
        assertTrue(texts(shown()).none { it.startsWith("Rp") })
    }

    private fun texts(view: View?): List<String> = when {
        // A view that is not VISIBLE hides its whole subtree, so text from pages or rows that are
        // not on screen is never collected.
        view == null || view.visibility != View.VISIBLE -> emptyList()
        // Recurses depth first and keeps the children's order.
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    private fun tapCategory(left: RecyclerView, position: Int) {
        // The outcome of the wait is ignored; if the row never binds, the !! below throws.
        AppHost.waitFor(2_000) { left.findViewHolderForAdapterPosition(position) != null }
        left.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }
}
