/*
 * Exercises the app's web content after a login. Pages are opened through the Pages helpers, and
 * each DWebView is read through its Robolectric shadow, whose lastLoadedUrl and
 * lastEvaluatedJavascript show what the app loaded into the page or sent to it. Calls from the
 * page are simulated with Pages.callFromPage, and their effects are checked on the ShopServer
 * started fresh in setUp. Activities the app starts are taken from the next started intent and
 * launched with AppHost.start, because under Robolectric a started intent does not create its
 * activity.
 */
package com.bravovel.freshstore

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Bundle
import android.webkit.SslErrorHandler
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.bravovel.freshstore.base.FragmentWrapperActivity
import com.bravovel.freshstore.lib.base.RouteInfo
import com.bravovel.freshstore.ui.ImagePreviewerActivity
import com.bravovel.freshstore.ui.h5webview.DUIBAH5Activity
import com.bravovel.freshstore.ui.h5webview.H5Activity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import shopserver.ShopServer
import unnamed.H5Fragment
import unnamed.MainModuleRouter
import unnamed.WebViewFragment
import wendu.dsbridge.DWebView
import java.util.Date

/** Web pages: an H5 page from the mine tab and its JS bridge, the points mall, the mall page's SSL prompt, the picture previewer. */
@RunWith(RobolectricTestRunner::class)
class WebPagesTest {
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

    /** Breaks if the page's calls stop reaching the app's handler (add to cart) or the app's answer to an async call stops reaching the page. */
    @Test
    fun anH5PagesCallsReachTheAppAndTheAppsAnswerReachesThePage() {
        val (_, web) = Pages.openMineRowPage()
        // The mine row's page must load with jumpNo 6 and jumpId 22 in its query.
        assertTrue(shadowOf(web).lastLoadedUrl.contains("jumpNo=6&jumpId=22"))

        // num is sent as a string. waitFor then polls the server's cart until product 102 has a
        // line.
        Pages.callFromPage(web, "addToCart", JSONObject().put("productId", "102").put("num", "1"))
        assertTrue(AppHost.waitFor(5_000) { Pages.cartLine(server, "102") != null })
        // the app tells the page the product is in the cart (its handler addToCartStatus)
        assertTrue(AppHost.waitFor(5_000) { shadowOf(web).lastEvaluatedJavascript?.contains("\"method\":\"addToCartStatus\"") == true })

        // sendReq makes the app perform the named request for the page and answer through the
        // callback name cbCount, so the answer arrives as a cbCount( call.
        Pages.callFromPage(web, "sendReq", JSONObject().put("url", "cart/cart/cartProductNum").put("method", "POST")
            .put("params", JSONObject().put("shopId", "1001")), "cbCount")
        assertTrue(AppHost.waitFor(10_000) { shadowOf(web).lastEvaluatedJavascript?.startsWith("cbCount(") == true })
        // answerOf takes the argument out of that call, and its dataInfo must be 12, the cart
        // count served for shop 1001.
        val answer = JSONObject(Pages.answerOf(shadowOf(web).lastEvaluatedJavascript))
        assertEquals(12, answer.getInt("dataInfo"))
    }

    /** Breaks if the route /main/h5Activity stops opening its activity with the page its route info names. */
    @Test
    fun theH5ActivityRouteShowsThePageItsRouteInfoNames() {
        val main = AppHost.launchToMain()
        val args = Bundle().apply { putString("URL", "https://shop.example/h5/24?jumpNo=4&jumpId=24") }
        // The route is passed under route as a one-element RouteInfo array. The intent this
        // produces is taken by nextPage and launched.
        MainModuleRouter.getInstance().build("/main/h5Activity").withParcelableArray("route", arrayOf(RouteInfo("/main/h5", args))).navigation(main)
        val activity = AppHost.start<H5Activity>(Pages.nextPage())
        val web = activity.findFragment(H5Fragment::class.java)!!.requireView().findViewById<DWebView>(R.id.mWebView)
        // startsWith rather than equals, because the app appends a userId parameter after the
        // route's URL.
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith("https://shop.example/h5/24?jumpNo=4&jumpId=24&userId="))
    }

    /** Breaks if the mine tab's points mall stops asking the stand-in for the user's signed-in mall page, or stops loading it. */
    @Test
    fun pointsMallOpensTheMallSignedInAsTheUser() {
        val main = AppHost.launchToMain() as MainActivity
        Pages.mineTab(main).requireView().findViewById<android.view.View>(R.id.tv_pointsMall).performClick()
        val page = AppHost.start<FragmentWrapperActivity>(Pages.nextPage())
        val mall = page.findFragment(WebViewFragment::class.java)!!
        val web = mall.requireView().findViewById<DWebView>(R.id.mWebView)
        // The mall URL is loaded only after the autologin request is answered, so lastLoadedUrl is
        // polled until it is set.
        assertTrue(AppHost.waitFor(5_000) { shadowOf(web).lastLoadedUrl != null })
        assertEquals("https://mall.shop.example/autologin?uid=u1&credits=1250", shadowOf(web).lastLoadedUrl)
        assertTrue(server.requests().contains("GET points/mall/autologin"))
    }

    /** Breaks if the mall page's SSL prompt no longer proceeds on "continue" or no longer cancels on "cancel". */
    @Test
    fun theMallPagesSslPromptProceedsOnContinueAndCancelsOnCancel() {
        // Started directly with the url extra. The SSL error is then fed to the page's
        // WebViewClient by hand.
        val mall = AppHost.start<DUIBAH5Activity>(Intent(RuntimeEnvironment.getApplication(), DUIBAH5Activity::class.java)
            .putExtra("url", "https://mall.shop.example/autologin?uid=u1&credits=1250"))
        val web = mall.findViewById<DWebView>(R.id.mWebView)
        // SSL_EXPIRED selects the expired-certificate message. The certificate's names and dates
        // only need to exist.
        val error = SslError(SslError.SSL_EXPIRED, SslCertificate("mall", "ca", Date(0), Date(1)), "https://mall.shop.example/")
        // Each pass gets a new handler and a new dialog, so the positive button must give only
        // proceed and the negative only cancel.
        for ((button, expected) in listOf(DialogInterface.BUTTON_POSITIVE to "proceed", DialogInterface.BUTTON_NEGATIVE to "cancel")) {
            val handler = RecordingSslHandler()
            shadowOf(web).webViewClient.onReceivedSslError(web, handler, error)
            val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            assertEquals("The certificate has expired. Do you want to continue anyway?", shadowOf(dialog).message.toString())
            dialog.getButton(button).performClick()
            // The result may come after a post, so the calls are polled for up to 2 seconds. The
            // exact list check then also rules out a second call.
            AppHost.waitFor(2_000) { handler.calls.isNotEmpty() }
            assertEquals(listOf(expected), handler.calls)
        }
    }

    /** Breaks if the picture previewer no longer opens at the tapped picture or its counter stops following the pages. */
    @Test
    fun thePreviewerOpensAtTheTappedPictureAndItsCounterFollowsThePages() {
        val main = AppHost.launchToMain()
        val pictures = arrayListOf("https://shop.example/img/p101.png", "https://shop.example/img/p101-2.png", "https://shop.example/img/p101-3.png")
        // Index 1 is the second of three pictures, so the counter reads 2/3. Moving the pager to
        // item 2 must change it to 3/3: one-based, over the list size.
        ImagePreviewerActivity.startWithPosition(main, pictures, 1)
        val previewer = AppHost.start<ImagePreviewerActivity>(Pages.nextPage())
        val counter = previewer.findViewById<TextView>(R.id.tvIndicator)
        assertEquals("2/3", counter.text.toString())
        previewer.findViewById<ViewPager>(R.id.vpImg).currentItem = 2
        assertEquals("3/3", counter.text.toString())
    }

    /**
     * Records which handler method the dialog's buttons call.
     */
    private class RecordingSslHandler : SslErrorHandler() {
        val calls = mutableListOf<String>()
        override fun proceed() { calls += "proceed" }
        override fun cancel() { calls += "cancel" }
    }
}
