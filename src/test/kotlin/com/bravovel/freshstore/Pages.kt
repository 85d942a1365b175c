package com.bravovel.freshstore

import android.content.Intent
import android.webkit.WebView
import com.bravovel.freshstore.cview.BottomBar
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import unnamed.MainFragment
import unnamed.MineFragment

/** The steps the page tests share: the mine tab, the page a tap opens, a web page's calls into the app. */
object Pages {

    /** Taps the bar's mine tab and gives its page. */
    fun mineTab(main: MainActivity): MineFragment {
        main.findViewById<BottomBar>(R.id.bottomBar).getTab(3)!!.performClick()
        val mine = main.findFragment(MainFragment::class.java).childFragmentManager.findFragmentByTag("tab3") as MineFragment
        AppHost.waitFor(5_000) { mine.view != null }
        return mine
    }

    /** The next activity the app starts other than the main screen (the splash's fallback may start that once more). */
    fun nextPage(): Intent =
        generateSequence { AppHost.nextStarted(5_000) }.first { it.component?.className != MainActivity::class.java.name }

    /**
     * Calls the app's JavaScript method as the page's script does through DSBridge
     * (window._dsbridge.call): data is the argument, callback the name the answer of an async
     * method is sent to. Returns the bridge's reply.
     */
    fun callFromPage(web: WebView, method: String, data: Any, callback: String? = null): JSONObject {
        val bridge = shadowOf(web).getJavascriptInterface("_dsbridge")
        val call = bridge.javaClass.getMethod("call", String::class.java, String::class.java).apply { isAccessible = true }
        val args = JSONObject().put("data", data)
        if (callback != null) args.put("_dscbstub", callback)
        return JSONObject(call.invoke(bridge, method, args.toString()) as String)
    }

    /** The value an async answer script (callback({"code":0,"data":...}.data)) hands the page. */
    fun answerOf(script: String): String =
        JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(".data);"))).getString("data")
}
