/*
 * Gives page JavaScript a set of named entry points and forwards the calls to a WebViewHost,
 * turning each argument into text with toString and tagging it with a fixed name so the host can
 * dispatch everything through one callback. The first group returns true to the page once onJsCall
 * returns, and the later group returns nothing. onShare_async and sendReq hand their
 * CompletionHandler to onJsAsyncCall, so the host decides when and what to answer. With DSBridge
 * the page calls these by Kotlin method name, so renaming a method breaks the page even though its
 * tag string would stay the same.
 */
package unnamed

import android.webkit.JavascriptInterface
import org.json.JSONException
import wendu.dsbridge.CompletionHandler as Callback

/**
 * Methods called from the page's JavaScript; each one hands the payload and its own name to the host.
 */
class JsBridge(view: WebViewHost) {

    /**
     * A var: assigning a new host redirects every later call from the page to it.
     */
    var webView = view

    @JavascriptInterface
    internal fun func1(jsonValue: String, handler: Callback<String>) {

    }

    //-------------------------------同步方法--------------------------------------

    @JavascriptInterface
    fun getSource(html: Any, handler: Callback<String>) {
        html.toString()
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun activityHotClick(msg: Any): Boolean {
        msg.toString()
        // Android runs JavascriptInterface methods on a WebView background thread, so onJsCall is
        // reached off the main thread and the host must switch threads before touching views.
        webView.onJsCall(msg.toString(), "activityHotClick")
        // The true sent back to the page does not depend on anything onJsCall did.
        return true
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun setTitle(args: Any): Boolean {
        Thread.currentThread().name
        webView.onJsCall(args.toString(), "setTitle")

        return true
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun onAppShare(msg: Any): Boolean {
        msg.toString()
        webView.onJsCall(msg.toString(), "onAppShare")

        return true
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun moreActivity(msg: Any): Boolean {
        // The tag strings must match, character for character, whatever names the host checks for;
        // "moreActivity" here and "moreActivity" there.
        webView.onJsCall(msg.toString(), "moreActivity")

        return true
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun backPage(msg: Any): Boolean {
        webView.onJsCall(msg.toString(), "backPage")

        return true
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun addCombine(msg: Any): Boolean {
        webView.onJsCall(msg.toString(), "addCombine")

        return true
    }


    @JavascriptInterface
    @Throws(JSONException::class)
    fun checkCoupons(msg: Any): Boolean {
        msg.toString()
        webView.onJsCall(msg.toString(), "checkCoupons")

        return true
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun redemptionToCart(msg: Any): Boolean {
        webView.onJsCall(msg.toString(), "redemptionToCart")

        return true
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun goodsDetail(msg: Any): Boolean {
        msg.toString()
        // The payload goes on as raw text; this body does no JSON work itself, so any parsing and
        // its errors belong to the host.
        webView.onJsCall(msg.toString(), "goodsDetail")

        return true
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun checkCoupon(msg: Any): Boolean {
        msg.toString()
        webView.onJsCall(msg.toString(), "checkCoupon")

        return true
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun addToCart(args: Any): Boolean {
        args.toString()
        webView.onJsCall(args.toString(), "addToCart")

        return true
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun onCode(args: Any): Boolean {
        args.toString()
        webView.onJsCall(args.toString(), "onCode")

        return true
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun addCompose(args: Any): Boolean {
        args.toString()
        webView.onJsCall(args.toString(), "addCompose")

        return true
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun newpage(msg: Any): Boolean {
        msg.toString()
        webView.onJsCall(msg.toString(), "newpage")

        return true
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun onShare(msg: Any): Boolean {
        msg.toString()
        webView.onJsCall(msg.toString(), "onShare")

        return true
    }

    //---------------------------------异步方法------------------------------------------
    @JavascriptInterface
    fun onShare_async(msg: Any, handler: Callback<Any>) {
        // Nothing completes the handler here; the page's callback fires only when the host calls
        // complete on it, possibly later and from another thread.
        webView.onJsAsyncCall(msg.toString(), "onShare_async", handler)
    }

    @JavascriptInterface
    fun sendReq(msg: Any, handler: Callback<Any>) {
        webView.onJsAsyncCall(msg.toString(), "sendReq", handler)
    }

    //END--------------------------------异步方法----------------------------------------

    @JavascriptInterface
    @Throws(JSONException::class)
    fun simultaneousOrder(msg: Any) {
        // This and the methods after it return Unit, so the page gets no value back, unlike the
        // Boolean methods above.
        webView.onJsCall(msg.toString(), "simultaneousOrder")
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun chatInWhatsApp(args: Any) {
        webView.onJsCall(args.toString(), "chatInWhatsApp")
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun shareWhatsapp(args: Any) {
        webView.onJsCall(args.toString(), "shareWhatsapp")
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun launchH5Page(msg: Any) {
        webView.onJsCall(msg.toString(), "launchH5Page")
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun toSaveShareData(msg: Any) {
        webView.onJsCall(msg.toString(), "toSaveShareData")
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun laterInvitePageViewAlertClick(msg: Any) {
        // The argument is ignored; the host always receives an empty payload under this name.
        webView.onJsCall("", "laterInvitePageViewAlertClick")
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun toLogin(msg: Any) {
        webView.onJsCall(msg.toString(), "toLogin")
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun enterOrderDetails(msg: Any) {

        webView.onJsCall(msg.toString(), "enterOrderDetails")
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun confirmOrderDetails(msg: Any) {
        webView.onJsCall(msg.toString(), "confirmOrderDetails")
    }

}
