package com.bravovel.freshstore

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.bean.ProductListDTOs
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
import unnamed.SearchFragment

/** Job 7: a search from the home page's search box: suggestions, results, and the word kept in the history. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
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
    fun aWordTypedInHomesSearchBoxSuggestsThenFindsProductsAndStaysInTheHistory() {
        val main = AppHost.launchToMain() as MainActivity
        val search = openSearch(main)
        val box = search.requireView().findViewById<EditText>(R.id.et_search)
        box.requestFocus()
        box.setText("pisang")
        // the stand-in suggests the names holding the word
        val suggestions = search.requireView().findViewById<RecyclerView>(R.id.querySuggestRecyclerView)
        assertTrue(AppHost.waitFor(5_000) { suggestions.isShown && suggestions.findViewHolderForAdapterPosition(0) != null })
        assertTrue(AppHost.screen(main).contains("Pisang Cavendish"))

        // the keyboard's search: the match first, then its category's other fruits under their header
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = search.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(AppHost.waitFor(5_000) { results.isShown && AppHost.screen(main).contains("Related products") })
        assertEquals("Pisang Cavendish", (search.resultAdapter!!.data.first() as ProductListDTOs).name)
        assertTrue(search.requireView().findViewById<View>(R.id.sortTitleView).isShown)

        // back home and into the search again: the history offers the word
        search.requireView().findViewById<View>(R.id.iv_back).performClick()
        assertTrue(AppHost.waitFor(5_000) { main.findFragment(SearchFragment::class.java) == null })
        val again = openSearch(main)
        val history = again.requireView().findViewById<ViewGroup>(R.id.history_flowlayout)
        assertTrue(AppHost.waitFor(5_000) { history.isShown && texts(history) == listOf("pisang") })
    }

    private fun openSearch(main: MainActivity): SearchFragment {
        val home = main.findFragment(MainFragment::class.java).childFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        home.requireView().findViewById<View>(R.id.tv_search).performClick()
        assertTrue(AppHost.waitFor(5_000) { main.findFragment(SearchFragment::class.java)?.view != null })
        return main.findFragment(SearchFragment::class.java)
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
