/*
 * Shows a page in a DWebView whose address is fetched from the server rather than passed in.
 * newInstance stores a URL-encoded redirect string in the arguments. initView decodes it, asks
 * ConfigApi.requestRedirect for the real URL and, on a matching code, loads it, configures the
 * settings and attaches a chrome client and a view client. The chrome client swaps the WebView for
 * a full-screen container while the page shows a custom view, toggling window flags through
 * enterFullScreen and exitFullScreen. Back presses walk the WebView history first, and any failed
 * request or unexpected code closes the page through the activity's back handling.
 */
package unnamed

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.bravovel.freshstore.BaseApplication
import com.bravovel.freshstore.R
import com.bravovel.freshstore.lib.base.view.ShopCartPointView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop

import java.net.URLDecoder
import java.nio.charset.StandardCharsets

import org.json.JSONObject

import wendu.dsbridge.DWebView
import unnamed.StringChecks as StringUtils

/**
 * Registered with ARouter under "/main/duiba"; it reads its redirect from the ARG_REDIRECT
 * argument, whether opened by route or through newInstance.
 */
@Route(path = "/main/duiba")
class WebViewFragment : BaseFragment() {

    /**
     * Holds the argument value, URL-decoded in initView before it is sent; it is null when the
     * argument is absent.
     */
    var redirectUrl: String? = ""

    /** The activity the page is in. */
    private val hostActivity get() = _mActivity

    override fun getLayoutId(): Int {
        return R.layout.activity_main_h5
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Hands the tap to the activity's back handling, then reports the click to the analytics
        // helper.
        requireView().findViewById<ImageButton>(R.id.iv_back)?.setOnClickListener {
            hostActivity.onBackPressed()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // The cart badge from the shared layout is always hidden on this page.
        requireView().findViewById<ShopCartPointView>(R.id.iv_shopCart)!!.visibility = View.GONE
        redirectUrl = arguments?.getString(ARG_REDIRECT)
        // Only non-empty values are decoded. For example, "a%2Fb%3Fc%3D1" becomes "a/b?c=1", while
        // a null value is sent below as an empty string.
        if (StringUtils.isNotEmpty(redirectUrl)) {
            redirectUrl = URLDecoder.decode(redirectUrl, StandardCharsets.UTF_8.toString())
        }
        // The first lambda receives the raw JSON body and the second a failed request. The
        // subscription is registered with compositeDisposable.
        subscribeStringResult(ApiClient.getInstance().create(ConfigApi::class.java).requestRedirect(redirectUrl ?: ""), {
            val obj = JSONObject(it)
            // Either the code or the returnCode field may carry 200000; only then is the data
            // field read as the page URL.
            if (obj.optString("code") == "200000" || obj.optString("returnCode") == "200000") {
                val url = obj.optString("data")
                val extraHeaders: MutableMap<String, String> = HashMap()
                // This header carries the plain default user agent, while settings.userAgentString
                // below appends "/android".
                extraHeaders["User-Agent"] = WebSettings.getDefaultUserAgent(BaseApplication.appContext)
                requireView().findViewById<DWebView>(R.id.mWebView).disableJavascriptDialogBlock(true)
                requireView().findViewById<DWebView>(R.id.mWebView).apply {
                    loadUrl(url, extraHeaders)
                    // Every loadUrl in this class is mirrored to JSHookAop.loadUrl with the same
                    // arguments.
                    JSHookAop.loadUrl(this, url, extraHeaders)
                }
                // Passing true clears the cached disk files as well as the memory cache.
                requireView().findViewById<DWebView>(R.id.mWebView).clearCache(true)
                // Smartisan devices render the page with a software layer
                if (!AppConfig.forceHardwareLayer && "SMARTISAN" == Build.BRAND) {
                    requireView().findViewById<DWebView>(R.id.mWebView).setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                }
                val settings = requireView().findViewById<DWebView>(R.id.mWebView).settings
                settings.userAgentString = WebSettings.getDefaultUserAgent(BaseApplication.appContext) + "/android"
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                settings.javaScriptCanOpenWindowsAutomatically = true
                settings.allowContentAccess = true
                settings.allowFileAccess = true
                settings.setSupportZoom(false)
                settings.builtInZoomControls = false
                settings.domStorageEnabled = true
                settings.loadWithOverviewMode = true
                // The client holds at most one custom view; a non-null customView marks the
                // full-screen state that both overrides check.
                requireView().findViewById<DWebView>(R.id.mWebView).webChromeClient = object : WebChromeClient() {
                    /** 自定义视图 */
                    var customView: View? = null

                    /** 自定义视图回调对象 */
                    var customViewCallback: CustomViewCallback? = null

                    override fun onHideCustomView() {
                        // Hiding when nothing is shown is ignored, so repeated hide calls leave
                        // the layout and window flags untouched.
                        if (customView == null) {
                            return
                        }
                        requireView().findViewById<RelativeLayout>(R.id.rl_full_screen).removeView(customView)
                        customView = null
                        requireView().findViewById<RelativeLayout>(R.id.rl_full_screen).visibility = View.GONE
                        requireView().findViewById<DWebView>(R.id.mWebView).visibility = View.VISIBLE
                        // Callback failures are only printed, so exitFullScreen still runs and the
                        // window leaves full screen.
                        try {
                            customViewCallback?.onCustomViewHidden()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        exitFullScreen()
                    }

                    override fun onProgressChanged(view: WebView, newProgress: Int) {
                        super.onProgressChanged(view, newProgress)
                        // At 100 the bar is hidden; any other value shows it and sets its
                        // progress, for example 40 of the default maximum of 100. getView may be
                        // null once the view is destroyed, hence the safe calls.
                        if (newProgress == 100) {
                            getView()?.findViewById<ProgressBar>(R.id.progressBar1)?.visibility = View.GONE
                        } else {
                            getView()?.findViewById<ProgressBar>(R.id.progressBar1)?.visibility = View.VISIBLE
                            getView()?.findViewById<ProgressBar>(R.id.progressBar1)?.progress = newProgress
                        }
                    }

                    override fun onReceivedTitle(view: WebView?, title: String?) {
                        // The page title is shown in the toolbar's et_search text view.
                        getView()?.findViewById<TextView>(R.id.et_search)?.text = title
                        super.onReceivedTitle(view, title)
                    }

                    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                        super.onShowCustomView(view, callback)
                        // A second custom view is refused by reporting it hidden at once, keeping
                        // the first one in place.
                        if (customView != null) {
                            callback.onCustomViewHidden()
                            return
                        }
                        // The container is shown and the WebView hidden before the custom view is
                        // added and the window goes full screen.
                        requireView().findViewById<RelativeLayout>(R.id.rl_full_screen).visibility = View.VISIBLE
                        requireView().findViewById<DWebView>(R.id.mWebView).visibility = View.GONE
                        customView = view
                        customViewCallback = callback
                        requireView().findViewById<RelativeLayout>(R.id.rl_full_screen).addView(customView)
                        enterFullScreen()
                    }


                }


                requireView().findViewById<DWebView>(R.id.mWebView).webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView, url: String) {
                        super.onPageFinished(view, url)
                        // After any page finishes, a JS function that hides the page's
                        // uni-page-head element is defined and then run.
                        view.loadUrl("javascript:function hideOther() {document.querySelector('uni-page-head').style.display = 'none';}")
                        JSHookAop.loadUrl(view, "javascript:function hideOther() {document.querySelector('uni-page-head').style.display = 'none';}")
                        view.loadUrl("javascript:hideOther();")
                        JSHookAop.loadUrl(view, "javascript:hideOther();")
                    }

                    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, sslError: SslError?) {
                        // Every SSL error asks the user. The message starts generic, is replaced
                        // for the four listed primary errors, and then has the question appended.
                        // Continue calls proceed and cancel calls cancel on the handler.
                        val builder = AlertDialog.Builder(hostActivity)
                        var message = "SSL Certificate error."
                        when (sslError!!.primaryError) {
                            SslError.SSL_UNTRUSTED -> message = "The certificate authority is not trusted."
                            SslError.SSL_EXPIRED -> message = "The certificate has expired."
                            SslError.SSL_IDMISMATCH -> message = "The certificate Hostname mismatch."
                            SslError.SSL_NOTYETVALID -> message = "The certificate is not yet valid."
                        }
                        message += " " + "Do you want to continue anyway?"
                        builder.setTitle("SSL Certificate Error")
                        builder.setMessage(message)
                        builder.setPositiveButton("continue", DialogInterface.OnClickListener { dialog, which ->
                            handler!!.proceed()
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which)
                        })
                        builder.setNegativeButton("cancel", DialogInterface.OnClickListener { dialog, which ->
                            handler!!.cancel()
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which)
                        })
                        val dialog = builder.create()
                        dialog.show()
                    }

                    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                        request?.url.toString()
                        // Links starting with alipays: or alipay go to an external app via
                        // ACTION_VIEW. When no app can take the intent, startActivity throws and a
                        // confirm dialog offers a download page instead.
                        if (request?.url.toString().startsWith("alipays:") || request?.url.toString().startsWith("alipay")) {
                            try {
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(request?.url.toString())))
                            } catch (e: Exception) {
                                DialogFactory.builder(
                                        hostActivity
                                )
                                        .showConfirm(
                                                null,
                                                "未检测到支付宝客户端，请安装后重试。",
                                                "立即安装",
                                                "取消",
                                                { dialog: AlertDialog?, view: View? -> openAlipayDownload(dialog, view) },
                                                { _: AlertDialog?, _: View? -> }
                                        )
                            }
                            return true
                        } else if (request?.url.toString().startsWith("http") || request?.url.toString().startsWith("https")) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                view?.loadUrl(request?.url.toString())
                                view?.let {
                                    JSHookAop.loadUrl(it, request?.url.toString())
                                }
                            } else {
                                view?.loadUrl(request.toString())
                                view?.let {
                                    JSHookAop.loadUrl(it, request.toString())
                                }
                            }
                            return true
                        }
                        // Returning true for every other scheme means the WebView never loads such
                        // links and nothing else opens them.
                        return true
                    }

                    private fun openAlipayDownload(dialog: AlertDialog?, view: View?) {
                        // Opens the download page in an external viewer through ACTION_VIEW.
                        val uri = Uri.parse("https://d.alipay.com")
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                    }
                }
            } else {
                // A response without the matching code leaves the page.
                hostActivity.onBackPressed()
            }
        }, {
            // A failed request also leaves the page.
            hostActivity.onBackPressed()
        }, compositeDisposable)

    }


    /**
     * Consumes back while the WebView has history and returns true; with no history it defers to
     * the base fragment.
     */
    override fun onBackPressed2(): Boolean {
        return if (requireView().findViewById<DWebView>(R.id.mWebView).canGoBack()) {
            requireView().findViewById<DWebView>(R.id.mWebView).goBack()
            true
        } else {
            super.onBackPressed2()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * 退出全屏
     */
    fun exitFullScreen() {
        // Removes FLAG_FULLSCREEN by masking its bit out of the current flags and writing the
        // attributes back, then clears FLAG_LAYOUT_NO_LIMITS as well.
        val attrs = hostActivity.window.attributes
        attrs.flags = (attrs.flags and (WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()))
        hostActivity.window.attributes = attrs
        hostActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
    }

    //进入全屏
    fun enterFullScreen() {
        // Using the flag as both value and mask sets only that bit and leaves every other window
        // flag unchanged.
        hostActivity.window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    companion object {
        /**
         * The same key is written by newInstance and read in initView.
         */
        const val ARG_REDIRECT = "dbredirect"
        /**
         * The redirect is stored exactly as given. Because initView URL-decodes it, callers pass
         * the encoded form.
         */
        fun newInstance(redirect: String?): WebViewFragment {
            val fragment = WebViewFragment()
            val args = Bundle()
            args.putString(ARG_REDIRECT, redirect)
            fragment.arguments = args
            return fragment
        }
    }
}
