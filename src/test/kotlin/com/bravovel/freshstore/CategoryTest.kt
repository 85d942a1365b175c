package com.bravovel.freshstore

import android.view.View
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

/** Job 3: the category tab from the launcher: switching categories shows each one's products. */
@RunWith(RobolectricTestRunner::class)
class CategoryTest {
    private lateinit var server: ShopServer

    @Before
    fun setUp() {
        server = AppHost.startServer()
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
        assertTrue(AppHost.waitFor(10_000) { AppHost.screen(main).contains("Bayam Hijau 250g") })
        assertEquals(4, left.adapter!!.itemCount)

        tapCategory(left, 1)
        assertTrue(AppHost.waitFor(10_000) { AppHost.screen(main).contains("Mangga Harum Manis 1kg") })
        assertFalse(AppHost.screen(main).contains("Bayam Hijau 250g"))

        tapCategory(left, 3)
        assertTrue(AppHost.waitFor(10_000) {
            val page = category.childFragmentManager.fragments.filterIsInstance<CategoryRightFragment>().singleOrNull { it.isVisible }
            page?.view?.findViewById<View>(R.id.emptyView)?.isShown == true
        })
    }

    private fun tapCategory(left: RecyclerView, position: Int) {
        AppHost.waitFor(2_000) { left.findViewHolderForAdapterPosition(position) != null }
        left.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }
}
