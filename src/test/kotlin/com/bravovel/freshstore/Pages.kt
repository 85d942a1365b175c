/*
 * Gathers the steps the page tests repeat. mineTab and homeRow find the tab pages inside
 * MainFragment's child fragment manager. openMineRowPage builds on mineTab and nextPage to reach
 * the wrapper activity that holds an H5 page and its DWebView. callFromPage then drives that web
 * view through the bridge object registered on it, and answerOf reads the value out of the script
 * that an async answer sends back. cartLine reads the seed user's cart straight from the server
 * state.
 */
package com.bravovel.freshstore

import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.base.FragmentWrapperActivity
import com.bravovel.freshstore.cview.BottomBar
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import shopserver.ShopServer
import unnamed.H5Fragment
import unnamed.HomeFragment
import unnamed.MainFragment
import unnamed.MineFragment
import wendu.dsbridge.DWebView

/** The steps the page tests share: the mine tab and its first row's H5 page, a home row, the page a tap opens, a web page's calls into the app. */
object Pages {

    /** Taps the bar's mine tab and gives its page. */
    fun mineTab(main: MainActivity): MineFragment {
        main.findViewById<BottomBar>(R.id.bottomBar).getTab(3)!!.performClick()
        val mine = main.findFragment(MainFragment::class.java).childFragmentManager.findFragmentByTag("tab3") as MineFragment
        // The wait's result is not asserted, so a mine page that never gets its view is still
        // returned, and a caller's requireView fails instead.
        AppHost.waitFor(5_000) { mine.view != null }
        return mine
    }

    /** From the launcher, the mine tab's first row (Ajak Teman, the invite page): its H5 page and the page's web view. */
    fun openMineRowPage(): Pair<FragmentWrapperActivity, DWebView> {
        val main = AppHost.launchToMain() as MainActivity
        val rows = mineTab(main).requireView().findViewById<RecyclerView>(R.id.mineRecyclerView)
        // The rows load from the server, so position 0 may take a while to be laid out.
        assertTrue(AppHost.waitFor(10_000) { rows.findViewHolderForAdapterPosition(0) != null })
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The row's tap only records the intent it sends; nextPage takes that intent and it is
        // started here as a FragmentWrapperActivity.
        val page = AppHost.start<FragmentWrapperActivity>(nextPage())
        return page to page.findFragment(H5Fragment::class.java)!!.requireView().findViewById(R.id.mWebView)
    }

    /** The home tab's row at position, scrolled to, once find gives a view of it. */
    fun <T : View> homeRow(main: MainActivity, position: Int, find: (View) -> T?): T {
        // single expects exactly one HomeFragment among MainFragment's children; finding none or
        // two fails here.
        val home = main.findFragment(MainFragment::class.java).childFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        val rows = home.requireView().findViewById<RecyclerView>(R.id.homeRecyclerView)
        var found: T? = null
        assertTrue(AppHost.waitFor(10_000) {
            // The scroll is repeated on each poll because a row far down the list gets a holder
            // only once it has been laid out.
            rows.scrollToPosition(position)
            // find may give null while the row is bound but its inner view is not ready yet, so
            // the wait keeps polling.
            found = rows.findViewHolderForAdapterPosition(position)?.itemView?.let(find)
            found != null
        })
        return found!!
    }

    /** The seed user's cart line of a SKU or a package, or null. */
    fun cartLine(server: ShopServer, id: String) = server.state().getAsJsonArray("users")[0].asJsonObject.getAsJsonArray("cart")
        .map { it.asJsonObject }.firstOrNull { (it["skuId"] ?: it["comboId"])?.asString == id }

    /** The next activity the app starts other than the main screen (the splash's fallback may start that once more). */
    fun nextPage(): Intent =
        generateSequence { AppHost.nextStarted(5_000) }.first { it.component?.className != MainActivity::class.java.name }

    /**
     * Calls the app's JavaScript method as the page's script does through DSBridge
     * (window._dsbridge.call): data is the argument, callback the name the answer of an async
     * method is sent to. Returns the bridge's reply.
     */
    fun callFromPage(web: WebView, method: String, data: Any, callback: String? = null): JSONObject {
        // The shadow keeps the JavaScript interfaces added to the web view; the bridge's interface
        // is the one registered under the name _dsbridge.
        val bridge = shadowOf(web).getJavascriptInterface("_dsbridge")
        // The call method is taken by reflection because the type of the interface object is not
        // known here.
        val call = bridge.javaClass.getMethod("call", String::class.java, String::class.java).apply { isAccessible = true }
        // The argument goes in under data inside a JSON object, and the whole object is passed as
        // a string.
        val args = JSONObject().put("data", data)
        // Only an async call carries the callback's name.
        if (callback != null) args.put("_dscbstub", callback)
        // The bridge answers with a JSON string, which is parsed into the reply.
        return JSONObject(call.invoke(bridge, method, args.toString()) as String)
    }

    /** The value an async answer script (callback({"code":0,"data":...}.data)) hands the page. */
    fun answerOf(script: String): String =
        JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(".data);"))).getString("data")
}
