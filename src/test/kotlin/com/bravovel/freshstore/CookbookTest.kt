/*
 * Tests the recipe features against a local ShopServer with a logged-in user; AppHost.holdPosition
 * is switched on for each test and off again afterwards. Most tests open the recipe search in
 * FragmentWrapperActivity and type a word through search(). They read the results by binding each
 * list position in turn. settled() advances the main looper so that loading and refresh animations
 * can finish. Server state is read under the server's lock, and the search history is checked in
 * the share_date shared preferences after the page has been left.
 */
package com.bravovel.freshstore

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.DetailsTest.Companion.cartLine
import com.bravovel.freshstore.base.FragmentWrapperActivity
import com.bravovel.freshstore.lib.base.RouteInfo
import com.bravovel.freshstore.login.LoginActivity
import com.bravovel.freshstore.module.cookbook.ui.detail.CookBookActivity
import com.bravovel.freshstore.module.cookbook.ui.search.CookbookSearchFragment
import com.google.gson.JsonObject
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.zhy.view.flowlayout.TagFlowLayout
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import shopserver.ShopServer

/** Recipes: from a product's details to the recipe search, a recipe's details and its ingredients in the cart; the search's order, pages and history; favourites. */
@RunWith(RobolectricTestRunner::class)
class CookbookTest {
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
        // Undoes setUp's holdPosition(true), after the server has been stopped.
        AppHost.holdPosition(false)
    }

    @Test
    fun theDetailsRecipesLeadToTheSearchAndARecipesIngredientsGoToTheCart() {
        val main = AppHost.launchToMain() as MainActivity
        // Apel Fuji 203 is an ingredient of Salad Buah Segar
        val details = DetailsTest.openApples(main).requireView()
        assertTrue(AppHost.waitFor(5_000) { details.findViewById<View>(R.id.llCookContainer).isShown })
        // The recipe block lists the recipe that uses the apples.
        assertTrue(AppHost.screen(main).contains("Salad Buah Segar"))

        // the block's "more" opens the recipe search; "ayam" finds recipes by name and by ingredient
        details.findViewById<View>(R.id.rlCookMore).performClick()
        // The more link starts an activity; nextStarted returns its intent, and searchIn waits for
        // the search fragment inside it.
        val page = searchIn(AppHost.start(AppHost.nextStarted(5_000) ?: error("the search did not open")))
        search(page, "ayam")
        assertEquals(listOf("Sup Ayam Sayur", "Telur Dadar Bayam", "Perkedel Kentang", "Ayam Goreng Kentang", "Sayur Bayam Wortel", "Ayam Bakar Madu"), names(page))

        // a recipe's details: its two ingredients in stock, bought at once
        holder(page, 3).performClick()
        // Position 3 is Ayam Goreng Kentang, and clicking it starts CookBookActivity.
        val recipe = AppHost.start<CookBookActivity>(AppHost.nextStarted(5_000) ?: error("no recipe opened"))
        // Waits for both the title and an enabled add-to-cart button before clicking.
        assertTrue(AppHost.waitFor(5_000) { AppHost.screen(recipe).contains("Ayam Goreng Kentang") && recipe.addCartButton.isEnabled })
        recipe.addCartButton.performClick()
        assertTrue(AppHost.waitFor(5_000) { server.cartLine("301") != null && server.cartLine("103") != null })
        assertEquals(listOf(1, 1), listOf(server.cartLine("301")!!["num"].asInt, server.cartLine("103")!!["num"].asInt))
        // c6 is the recipe opened above; its stored saleNum is checked after the purchase.
        assertEquals(36, recipe("c6")["saleNum"].asInt)
    }

    /** Breaks if the kept sort stops giving the most kept first, then the fewest on the next tap, and default the search's own order; or a search that finds nothing stops falling back to the recommendations under their header. */
    @Test
    fun theSortOrdersTheResultsAndAFruitlessSearchShowsRecommendations() {
        val page = openSearch()
        search(page, "ayam")
        // case_3 is the kept sort: the first tap puts the most kept first, the next tap the
        // fewest.
        val kept = page.requireView().findViewById<View>(R.id.case_3)
        kept.performClick()
        assertTrue(AppHost.waitFor(5_000) { names(page).first() == "Ayam Bakar Madu" })
        // These are the same six results as the default search, only in a different order.
        assertEquals(listOf("Ayam Bakar Madu", "Ayam Goreng Kentang", "Sup Ayam Sayur", "Telur Dadar Bayam", "Perkedel Kentang", "Sayur Bayam Wortel"), names(page))
        kept.performClick()
        assertTrue(AppHost.waitFor(5_000) { names(page).first() == "Sayur Bayam Wortel" })
        // This is exactly the list above, reversed.
        assertEquals(listOf("Sayur Bayam Wortel", "Perkedel Kentang", "Telur Dadar Bayam", "Sup Ayam Sayur", "Ayam Goreng Kentang", "Ayam Bakar Madu"), names(page))
        page.requireView().findViewById<View>(R.id.case_1).performClick()
        // case_1 restores the search's own order, which starts with Sup Ayam Sayur.
        assertTrue(AppHost.waitFor(5_000) { names(page).first() == "Sup Ayam Sayur" })

        search(page, "rendang")
        val view = page.requireView()
        // A search with no results shows the header of the recommendations and the empty view, and
        // hides the sort bar.
        assertTrue(AppHost.waitFor(5_000) { view.findViewById<View>(R.id.header_view).isShown })
        assertTrue(view.findViewById<View>(R.id.empty_view).isShown)
        assertFalse(view.findViewById<View>(R.id.sort_view).isShown)
        // the ten most kept of the twelve recipes
        assertEquals(listOf("Salad Buah Segar", "Ayam Bakar Madu", "Ayam Goreng Kentang", "Sup Ayam Sayur", "Pisang Goreng",
            "Telur Dadar Bayam", "Jus Mangga", "Perkedel Kentang", "Sop Wortel Kentang", "Tumis Kangkung"), names(page))
    }

    /** Breaks if a full page of results stops letting the next page load after it (also after a short search), or the last, short page stops ending the list. */
    @Test
    fun loadingMoreAppendsTheNextPageUntilAShortOneEvenAfterAShortSearch() {
        val page = openSearch()
        // a short result ends the list; the full one searched after it loads its next page
        search(page, "kentang")
        // Four results, fewer than a full page of ten.
        assertEquals(4, page.adapter.itemCount)
        search(page, "")
        // An empty word returns a full first page of 10.
        assertEquals(10, page.adapter.itemCount)
        page.refreshLayout.autoLoadMore()
        // Worked number: page 2 adds the last 2 of the 12 recipes, so 10 + 2 = 12.
        assertTrue(settled(page) { page.adapter.itemCount == 12 })
        assertEquals(2, page.pageNumber)
        assertEquals(listOf("Sop Wortel Kentang", "Ayam Bakar Madu"), names(page).takeLast(2))
        // the short page ended the list: no third page is asked for
        val asked = server.requests().size
        page.refreshLayout.autoLoadMore()
        // The condition never holds, so this only lets one second pass in which a request could be
        // sent.
        AppHost.waitFor(1_000) { false }
        assertEquals(asked, server.requests().size)
    }

    /** Breaks if a searched word stops going to the front of the history once, the history stops being kept when the page is left, or clearing it stops emptying it. */
    @Test
    fun searchedWordsAreKeptFrontFirstAndClearedOnRequest() {
        var page = openSearch()
        // Worked example: after ayam and telur the history is telur, ayam; searching ayam again
        // moves it to the front without a duplicate, giving ayam, telur.
        for (word in listOf("ayam", "telur", "ayam")) search(page, word)
        assertEquals(listOf("ayam", "telur"), historyTags(page))
        leave(page)
        // Leaving the page stores the history as one newline-joined string, newest first.
        assertEquals("ayam\ntelur", preferences().getString("cookbook_search_history", null))

        page = openSearch()
        assertEquals(listOf("ayam", "telur"), historyTags(page))
        // While there is history, the cover for an empty history stays hidden.
        assertFalse(page.requireView().findViewById<View>(R.id.history_cover).isShown)
        page.requireView().findViewById<View>(R.id.iv_delete).performClick()
        // Idling the main looper lets the confirmation dialog show before it is fetched.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(emptyList<String>(), historyTags(page))
        assertTrue(page.requireView().findViewById<View>(R.id.history_cover).isShown)
        leave(page)
        // Once the history has been cleared, leaving the page removes the key instead of storing
        // an empty value.
        assertNull(preferences().getString("cookbook_search_history", null))
    }

    /** Breaks if a recipe kept from the search or its details stops being the user's at the stand-in (and counted), letting go of it stops removing it, or a user without a session stops being sent to log in. */
    @Test
    fun aRecipeIsKeptAndLetGoOfFromTheSearchAndItsDetails() {
        val page = openSearch()
        search(page, "mangga")
        assertEquals(listOf("Salad Buah Segar", "Jus Mangga"), names(page))
        // Position 1 is Jus Mangga, which is c7; its heart keeps the recipe.
        holder(page, 1).findViewById<View>(R.id.ll_collect).performClick()
        assertTrue(AppHost.waitFor(5_000) { kept() == listOf("c7") })
        assertEquals(16, recipe("c7")["collectionNum"].asInt)

        holder(page, 0).performClick()
        val recipe = AppHost.start<CookBookActivity>(AppHost.nextStarted(5_000) ?: error("no recipe opened"))
        assertTrue(AppHost.waitFor(5_000) { AppHost.screen(recipe).contains("Salad Buah Segar") })
        recipe.favoriteButton.performClick()
        // Salad Buah Segar is c3; keeping it adds it after c7 and sets collectionStatus to 1.
        assertTrue(AppHost.waitFor(5_000) { kept() == listOf("c7", "c3") && recipe.collectionStatus == "1" })
        recipe.favoriteButton.performClick()
        assertTrue(AppHost.waitFor(5_000) { kept() == listOf("c7") && recipe.collectionStatus == "0" })
        // After being kept and let go, c3's stored count stands at 40.
        assertEquals(40, recipe("c3")["collectionNum"].asInt)

        // without a session the heart asks for a login and sends nothing
        preferences().edit().remove("token").commit()
        // Without a token there is no session, so the request count taken now must not grow.
        val asked = server.requests().size
        holder(page, 0).findViewById<View>(R.id.ll_collect).performClick()
        // The heart starts LoginActivity instead of sending the keep request.
        assertEquals(LoginActivity::class.java.name, AppHost.nextStarted(5_000)?.component?.className)
        assertEquals(asked, server.requests().size)
    }

    /** Breaks if a recipe's sold-out ingredient stops being listed before buying the rest, the rest stops reaching the cart without it, or a list longer than five stops showing the rest on request. */
    @Test
    fun buyingARecipeWithASoldOutIngredientBuysTheRest() {
        // Opens recipe c1 directly through the id extra, without going through the search.
        val intent = Intent(RuntimeEnvironment.getApplication(), CookBookActivity::class.java).putExtra("id", "c1")
        val recipe = AppHost.start<CookBookActivity>(intent)
        assertTrue(AppHost.waitFor(5_000) { AppHost.screen(recipe).contains("Sup Ayam Sayur") })
        val food = recipe.findViewById<RecyclerView>(R.id.food_recyclerView)
        // Only five of the six ingredients show until loadMoreLayout expands the list.
        assertEquals(5, food.adapter!!.itemCount)
        recipe.loadMoreLayout.performClick()
        assertEquals(6, food.adapter!!.itemCount)

        // Wortel 104 is sold out: the dialog lists it, continuing buys the other five
        recipe.addCartButton.performClick()
        // The sold-out dialog is the latest dialog shown, and its first listed row is the sold-out
        // Wortel.
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Wortel 500g", (dialog.findViewById<View>(R.id.ll_container) as android.view.ViewGroup).getChildAt(0).findViewById<TextView>(R.id.tv_title).text.toString())
        // btn_right goes on to buy the remaining ingredients.
        dialog.findViewById<View>(R.id.btn_right).performClick()
        assertTrue(AppHost.waitFor(5_000) { server.cartLine("301") != null })
        // the seed's cart held 101 (2), 302 (5, more than its stock of 3) and 104 (1): the others go up by one
        assertEquals(listOf(3, 1, 1, 1, 5, 1), listOf("101", "102", "103", "301", "302", "104").map { server.cartLine(it)!!["num"].asInt })
    }

    /** Breaks if a recipe's video stops waiting for a tap off Wi-Fi, stops playing, muted, once tapped, or its play button stops pausing it. */
    @Test
    fun aRecipesVideoWaitsForATapOffWifiThenPlaysMutedAndPauses() {
        val recipe = AppHost.start<CookBookActivity>(Intent(RuntimeEnvironment.getApplication(), CookBookActivity::class.java).putExtra("id", "c6"))
        // Robolectric's network is a mobile one
        assertTrue(AppHost.waitFor(5_000) { recipe.coverPlayButton.isShown })
        // The video waits here for a tap instead of starting by itself.
        recipe.coverPlayButton.performClick()
        // Once the player is playing, the cover image is hidden and the sound is muted.
        assertTrue(AppHost.waitFor(5_000) { recipe.playing })
        assertFalse(recipe.coverImage.isShown)
        assertTrue(recipe.player.isMute)
        // a touch on the video shows its play button, which pauses it
        recipe.textureView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        assertTrue(recipe.videoPlayButton.isShown)
        recipe.videoPlayButton.performClick()
        // Pausing leaves the play button shown.
        assertTrue(AppHost.waitFor(5_000) { !recipe.playing && recipe.videoPlayButton.isShown })
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE; this file holds the session token and the search history.
     */
    private fun preferences() = RuntimeEnvironment.getApplication().getSharedPreferences("share_date", 0)

    /**
     * Locks on the server while reading its state; single() throws unless exactly one recipe has
     * this id.
     */
    private fun recipe(id: String): JsonObject = synchronized(server) {
        server.state().getAsJsonArray("cookbooks").map { it.asJsonObject }.single { it["id"].asString == id }
    }

    private fun kept(): List<String> = synchronized(server) {
        // getAsJsonArray gives null when the user has no cookbooks member, and orEmpty turns that
        // into an empty list.
        server.state().getAsJsonArray("users")[0].asJsonObject.getAsJsonArray("cookbooks")?.map { it.asString }.orEmpty()
    }

    /** The recipe search as the product details open it: its route in the page wrapper. */
    private fun openSearch(): CookbookSearchFragment = searchIn(AppHost.start(
        Intent(RuntimeEnvironment.getApplication(), FragmentWrapperActivity::class.java)
            .putExtra("route", RouteInfo("/cookbook/search", Bundle().apply { putString("keyword", "Apel Fuji") }))
    ))

    private fun searchIn(activity: FragmentWrapperActivity): CookbookSearchFragment {
        // The fragment is looked up again after the wait, once its view exists.
        assertTrue(AppHost.waitFor(5_000) { activity.findFragment(CookbookSearchFragment::class.java)?.view != null })
        return activity.findFragment(CookbookSearchFragment::class.java)
    }

    /** Types word in the search box and presses the keyboard's search key; waits until the list shows the answer. */
    private fun search(page: CookbookSearchFragment, word: String) {
        // Counts full data changes only from the moment this search starts, so an earlier result
        // cannot pass for the answer.
        var shown = 0
        val watch = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { shown++ }
        }
        // Registered before typing so that the answer's notifyDataSetChanged, which calls
        // onChanged, is not missed.
        page.adapter.registerAdapterDataObserver(watch)
        val box = page.requireView().findViewById<EditText>(R.id.et_search)
        box.requestFocus()
        box.setText(word)
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(settled(page) { shown > 0 })
        // Unregistered so that later searches do not add to this observer's count.
        page.adapter.unregisterAdapterDataObserver(watch)
    }

    /** Whether done() holds and the list's header and footer are back at rest (their animations run on the looper's clock) within ten seconds. */
    private fun settled(page: CookbookSearchFragment, done: () -> Boolean) = AppHost.waitFor(10_000) {
        // Advances the main looper by 100 ms on each poll, so the refresh layout's animations can
        // come to rest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Both checks are needed: the list can change before the loading footer has finished
        // closing.
        done() && page.refreshLayout.state == RefreshState.None
    }

    /** The page's back, then the system ends its finished activity. */
    private fun leave(page: CookbookSearchFragment) {
        val activity = page.requireActivity()
        page.requireView().findViewById<View>(R.id.iv_back).performClick()
        // Waits until the back click has finished the activity, then ends it and any other
        // activity through finishAll.
        assertTrue(AppHost.waitFor(5_000) { activity.isFinishing })
        AppHost.finishAll()
    }

    /**
     * Binds every position in turn through holder(), so names beyond the screen are read as well.
     */
    private fun names(page: CookbookSearchFragment): List<String> = (0 until page.adapter.itemCount).map {
        holder(page, it).findViewById<TextView>(R.id.tv_name).text.toString()
    }

    private fun holder(page: CookbookSearchFragment, position: Int): View {
        val list = page.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        var view: View? = null
        // Scrolls again on each poll until the holder is bound; the assert guarantees that view is
        // not null below.
        assertTrue(AppHost.waitFor(5_000) {
            list.scrollToPosition(position)
            view = list.findViewHolderForAdapterPosition(position)?.itemView
            view != null
        })
        return view!!
    }

    private fun historyTags(page: CookbookSearchFragment): List<String> {
        val tags = page.requireView().findViewById<TagFlowLayout>(R.id.history_flowlayout)
        // Every tag child is expected to be a TextView; any other child makes the cast throw.
        return (0 until tags.childCount).map { (tags.getChildAt(it) as TextView).text.toString() }
    }
}
