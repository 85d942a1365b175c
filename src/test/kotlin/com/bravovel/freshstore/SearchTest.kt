package com.bravovel.freshstore

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.bean.ProductListDTOs
import com.bravovel.freshstore.cview.SortTitleView
import com.bravovel.freshstore.db.AppDataBase
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shopserver.ShopServer
import unnamed.HomeFragment
import unnamed.MainFragment
import unnamed.SearchFeedbackFragment
import unnamed.SearchFragment
import java.util.concurrent.Executors

/** A search from the home page's search box: suggestions, results, and the word kept in the history; sorting; feedback. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private lateinit var server: ShopServer

    @Before
    fun setUp() {
        server = AppHost.startServer()
        AppHost.logIn()
        AppHost.holdPosition(true)
        // the search history (a Room database the app keeps across launches) starts empty; Room refuses the main thread
        Executors.newSingleThreadExecutor().submit { AppDataBase.getInstance(RuntimeEnvironment.getApplication()).historicalDao().deleteAll() }.get()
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

    /** Breaks if a sort title stops ordering the matches by the stand-in's sales, prices or discounts (sell minus market price) either way, or Overall stops giving the stand-in's order back. */
    @Test
    fun theSortTitlesOrderTheMatchesBySalesPriceAndDiscountEitherWay() {
        val main = AppHost.launchToMain() as MainActivity
        val search = searchFor(main, "ayam")
        val shown = { search.resultAdapter!!.data.filterIsInstance<ProductListDTOs>().filter { it.productType == "Search results" }.map { it.name } }
        assertTrue(AppHost.waitFor(5_000) { shown().isNotEmpty() })
        // the stand-in's products holding the word (each has one SKU), in its order
        val matches = synchronized(server) { server.state().getAsJsonArray("products").map { it.asJsonObject } }
            .filter { (it["name"].asString + " " + it["description"].asString).lowercase().contains("ayam") }
        val sku = { p: JsonObject -> p.getAsJsonArray("skus")[0].asJsonObject }
        val names = { list: List<JsonObject> -> list.map { it["name"].asString } }
        val original = shown()
        assertEquals(names(matches), original)
        val titles = search.requireView().findViewById<SortTitleView>(R.id.sortTitleView)
        val orders = listOf<(JsonObject) -> Long>(
            { it["sold"].asLong },
            { sku(it)["sellPrice"].asLong },
            { sku(it)["sellPrice"].asLong - sku(it)["marketPrice"].asLong })
        orders.forEachIndexed { index, key ->
            // a title's first tap sorts from the highest (its arrow down), the next from the lowest (its arrow up)
            val arrow = { shadowOf(titles.listTextView[index + 1].compoundDrawables[2]).createdFromResId }
            titles.listTextView[index + 1].performClick()
            assertEquals(names(matches.sortedByDescending(key)), shown())
            assertEquals(R.drawable.sortdown, arrow())
            titles.listTextView[index + 1].performClick()
            assertEquals(names(matches.sortedBy(key)), shown())
            assertEquals(R.drawable.sortup, arrow())
        }
        titles.listTextView[0].performClick()
        assertEquals(original, shown())
    }

    /** Breaks if a search that finds nothing stops offering the feedback page, or what is sent there no longer reaches the stand-in. */
    @Test
    fun aSearchThatFindsNothingOffersFeedbackThatTheStandInKeeps() {
        val main = AppHost.launchToMain() as MainActivity
        val search = searchFor(main, "durian")
        val feedback = { search.requireView().findViewById<RecyclerView>(R.id.recyclerView).findViewById<View>(R.id.mb_feedback) }
        assertTrue(AppHost.waitFor(5_000) { feedback()?.isShown == true })
        assertTrue(AppHost.screen(main).contains("No products found"))
        feedback()!!.performClick()
        assertTrue(AppHost.waitFor(5_000) { main.findFragment(SearchFeedbackFragment::class.java)?.view != null })
        val page = main.findFragment(SearchFeedbackFragment::class.java).requireView()
        assertEquals("durian", page.findViewById<TextView>(R.id.et_word).text.toString())
        page.findViewById<EditText>(R.id.et_content).setText("Tolong sediakan durian montong")
        page.findViewById<View>(R.id.mb_apply).performClick()

        val kept = { synchronized(server) { server.state().getAsJsonObject("search").getAsJsonArray("feedback").map { it.asJsonObject } } }
        assertTrue(AppHost.waitFor(5_000) { kept().isNotEmpty() && main.findFragment(SearchFeedbackFragment::class.java) == null })
        assertEquals("durian", kept().single()["keyword"].asString)
        assertEquals("Tolong sediakan durian montong", kept().single()["content"].asString)
    }

    /** Opens the search from the home page and searches the word with the keyboard's search key. */
    private fun searchFor(main: MainActivity, word: String): SearchFragment {
        val search = openSearch(main)
        val box = search.requireView().findViewById<EditText>(R.id.et_search)
        box.requestFocus()
        box.setText(word)
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(AppHost.waitFor(5_000) { server.requests().contains("POST search/search/querySearchPage") })
        return search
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
