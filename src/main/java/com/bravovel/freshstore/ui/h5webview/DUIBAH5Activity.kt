/*
 * Shows one web page, given by the intent's "url" extra, in a DWebView and keeps every later
 * navigation inside that view with the same Referer header. initViews sets up everything once: the
 * web settings, a JsBridge bound to this activity, a chrome client for the progress bar, page
 * title and full-screen video, and a view client that sends payment-app links to other apps and
 * asks the user about SSL errors. onJsMessage turns page messages into an image share or a chat.
 * Every view lookup, including those made from callbacks, goes through findCachedView and its
 * shared cache.
 */
package com.bravovel.freshstore.ui.h5webview

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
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

import com.bravovel.freshstore.BaseApplication
import com.bravovel.freshstore.R
import com.bravovel.freshstore.base.BaseActivity
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop

import org.json.JSONObject

import wendu.dsbridge.CompletionHandler as Callback
import unnamed.DialogFactory
import unnamed.ImageLoader2 as ImageLoader
import unnamed.JsBridge
import unnamed.KeyboardUtils2 as KeyboardUtils
import unnamed.OnBackPressListener
import com.blankj.utilcode.util.EncryptUtils

import wendu.dsbridge.DWebView

import kotlin.jvm.internal.Ref

class DUIBAH5Activity() : BaseActivity(), OnBackPressListener {
    /**
     * Maps view ids to views already found by findCachedView. Only non-null lookups are stored,
     * and entries are never removed.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun initViews() {
        // The extra must be present, because the url!! below throws a NullPointerException before
        // anything loads if it is missing.
        val url = intent.getStringExtra("url");
        val settings = (findCachedView(R.id.mWebView) as DWebView).getSettings();
        // Adds a fixed suffix to the device's default user agent, so page scripts see the normal
        // browser string followed by that marker.
        settings.setUserAgentString(WebSettings.getDefaultUserAgent(BaseApplication.appContext)+"/HATATA");
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);


        DWebView.setWebContentsDebuggingEnabled(false);
        (findCachedView(R.id.mWebView) as DWebView).addJavascriptObject(JsBridge(this), null)

          // This first load and every later navigation in shouldOverrideUrlLoading send the same
          // Referer header.
          val headers = HashMap<String, String>()
        headers.put("Referer", "https://activity.m.duiba.com.cn/");
        (findCachedView(R.id.mWebView)
            as DWebView?)?.let {
                it.loadUrl(url!!, headers)
            // Every loadUrl in this file is followed by a JSHookAop.loadUrl call with the same
            // arguments.
            JSHookAop.loadUrl(it, url!!, headers)

        }

        (findCachedView(R.id.mWebView) as DWebView).webChromeClient = object: WebChromeClient(){

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // At 100 the bar is hidden. Any lower value shows the bar and sets it, so a page
                // at 40 shows the bar at 40.
                if(newProgress == 100) {
                    (findCachedView(R.id.progressBar1) as ProgressBar?)?.setVisibility(View.GONE)
                } else {
                    (findCachedView(R.id.progressBar1) as ProgressBar?)?.setVisibility(View.VISIBLE)
                    (findCachedView(R.id.progressBar1) as ProgressBar?)?.setProgress(newProgress)
                }

            }

            // Puts the page title into the et_search text view. A null title leaves the view
            // empty.
            override fun onReceivedTitle(view: WebView?, title: String?) {
      (findCachedView(R.id.et_search) as TextView?)?.setText(title)
                super.onReceivedTitle(view, title)
            }

            // Holds the full-screen view supplied by the page and its callback. A non-null
            // customView means full-screen mode is on.
            var customView: View? = null
            var customViewCallback: CustomViewCallback? = null
            override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                super.onShowCustomView(view, callback)


                // Only one custom view is allowed. A second request is refused at once by telling
                // its callback that the view is hidden.
                if (customView != null) {
                    callback.onCustomViewHidden()
                    return
                }
                ( findCachedView(R.id.rl_full_screen) as RelativeLayout).setVisibility(View.VISIBLE)
                (findCachedView(R.id.mWebView) as DWebView).visibility =
                    View.GONE;
                // The web view is hidden and the supplied view is put into rl_full_screen before
                // the window goes full screen. onHideCustomView undoes these steps.
                customView = view;
                customViewCallback = callback;
                (findCachedView(R.id.rl_full_screen) as RelativeLayout).addView(customView);

                enterFullScreen();

            }

            override fun onHideCustomView() {


                // A null customView means nothing is shown, so repeated hide calls do nothing.
                if (customView == null) {
                    return;
                }
                (findCachedView(R.id.rl_full_screen) as RelativeLayout).removeView(customView)
                customView = null;
                (findCachedView(R.id.rl_full_screen) as RelativeLayout).setVisibility(View.GONE)
                (findCachedView(R.id.mWebView) as DWebView).visibility =
                    View.VISIBLE;
                // The page is told that the view is gone only after the layout has been restored.
                // Any exception from the callback is logged, so exitFullScreen still runs.
                try {
                    if (customViewCallback != null) {
                        customViewCallback!!.onCustomViewHidden();
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                exitFullScreen();
            }
        }

        (findCachedView(R.id.iv_back) as ImageButton).setOnClickListener(View.OnClickListener { view ->

            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        })

        (findCachedView(R.id.mWebView) as DWebView).webViewClient = object : WebViewClient() {

            // Handles every navigation and always returns true, so the WebView never loads a URL
            // on its own. Payment-app URLs are sent out as ACTION_VIEW intents, and all other URLs
            // are loaded again here with the Referer header.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {

                // Matching is by substring anywhere in the URL, and the second test also covers
                // the first.
                if (request?.url.toString().contains("alipays:") || request?.url.toString().contains("alipay")) {
                    //处理支付宝的Scheme
                    try {
                        // If no installed app takes the URL, startActivity throws. The catch then
                        // shows a confirm dialog whose confirm button opens a download page in a
                        // browser; its cancel button does nothing.
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(request?.url.toString()));
                        startActivity(intent);
                    }catch (e: java.lang.Exception){
                         DialogFactory.getInstance(BaseApplication.appContext).showConfirmDialog(null,"未检测到支付宝客户端，请安装后重试。","立即安装","取消", { dialog, button ->
                             val uri = Uri.parse("https://d.alipay.com");
                             startActivity(Intent(Intent.ACTION_VIEW, uri));
                         }, { dialog, button ->
                         })

                    }
                    return true;
                } else if (request?.url.toString().contains("weixin://wap/pay?")) {
                    //处理微信的Scheme
                    val intent2 =  Intent();
                    // This scheme has no fallback. If no app handles it, the exception is only
                    // logged and the navigation is still consumed.
                    intent2.action="android.intent.action.VIEW";
                    intent2.data=  Uri.parse(request?.url.toString());
                    try {
                        startActivity( intent2)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                    return true;
                }
                val headers = HashMap<String, String>()
                headers.put("Referer", "https://activity.m.duiba.com.cn/");
                // With a null view nothing is loaded, but true is still returned.
                view?.let {

                           it. loadUrl(request?.url.toString(), headers)
                    JSHookAop.loadUrl(it, request?.url.toString(), headers)
                }

                return true;
            }

            // After each page finishes, two javascript: URLs load in order. The first defines
            // hideOther and the second calls it to hide the page's uni-page-head element, so the
            // call has to come after the definition.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // 隐藏页面自带的uni-page-head标题栏
                var url = "javascript:function hideOther() {document.querySelector('uni-page-head').style.display = 'none';}"
                view.loadUrl(url)
                JSHookAop.loadUrl(view, url)


                url = "javascript:hideOther();"
                view.loadUrl(url)
                JSHookAop.loadUrl(view, url)
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {

                try {
                    val builder = AlertDialog.Builder(this@DUIBAH5Activity)
                    var message = "SSL Certificate error."
                    // Four primary error codes get their own message, and any other code keeps the
                    // generic one. A null error makes !! throw; the catch logs it and no dialog
                    // appears, so the handler gets no decision.
                    when (error!!.primaryError) {
                        SslError.SSL_UNTRUSTED -> message = "The certificate authority is not trusted."
                        SslError.SSL_EXPIRED -> message = "The certificate has expired."
                        SslError.SSL_IDMISMATCH -> message = "The certificate Hostname mismatch."
                        SslError.SSL_NOTYETVALID -> message = "The certificate is not yet valid."
                    }
                    message += " Do you want to continue anyway?"

                    builder.setTitle("SSL Certificate Error")
                    builder.setMessage(message)
                    // The dialog's buttons decide the load: continue lets it go on despite the
                    // error, and cancel stops it.
                    builder.setPositiveButton("continue", SslContinueListener(handler))
                    builder.setNegativeButton("cancel", SslCancelListener(handler))
                    val dialog = builder.create()
                    dialog.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }

    /**
     * 打开与指定号码的WhatsApp聊天
     * */
    fun sendWhatsAppChat(mobileNum: String, txt: String) {
        KeyboardUtils.startWhatsAppChat(this@DUIBAH5Activity, mobileNum, txt)

    }


    /**
     * 退出全屏
     */
    fun exitFullScreen() {
        // Clears FLAG_FULLSCREEN by masking it out of the current flags, so other flags stay set.
        // It then also clears FLAG_LAYOUT_NO_LIMITS, which enterFullScreen never sets.
        var attrs: WindowManager.LayoutParams = window.getAttributes()
        attrs.flags = attrs.flags and (WindowManager.LayoutParams.FLAG_FULLSCREEN.inv())
        window.setAttributes(attrs)
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
    }

    /**
     * 进入全屏
     */
    fun enterFullScreen() {
        // Passing FLAG_FULLSCREEN as both the value and the mask turns on only that bit.
        getWindow()
            .setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
    }

    /**
     * 分享whatsapp
     *
     * @param imgUrl           分享的图片链接
     * @param chatRoom         分享的文字内容
     */
    fun shareImageToWhatsApp(chatRoom: String, imgUrl: String) {
        // The file name is the first six characters of the URL's 32-character MD5 hex digest, so
        // the same URL always gives the same name. The name is kept in a Ref.ObjectRef because
        // ImageShareCallback reads it later through that holder.
        var id = Ref.ObjectRef<String>()
        id.element = EncryptUtils.encryptMD5ToString(imgUrl)
        if (id.element.length > 6) {
            id.element = id.element.substring(0, 6)
        }

        // The bitmap loads asynchronously, and saving and sharing happen later in
        // ImageShareCallback.
        ImageLoader.loadBitmapAsync(
            this@DUIBAH5Activity,
            imgUrl,
            ImageShareCallback(id, chatRoom))
    }

    override fun onJsCallWithHandler(json: String, type: String, handler: Callback<Any?>) {

    }

    /**
     * Picks the action from type. Each branch needs both of its keys; bad JSON or a missing key
     * throws a JSONException, which is logged, and then nothing happens. Other types are ignored.
     */
    override fun onJsMessage(json: String, type: String) {
        try {
            if (type == "shareWhatsapp") {
                val jsonObject = JSONObject(json)
                val shareContent = jsonObject.getString("shareContent")
                val shareImageUrl = jsonObject.getString("shareImageUrl")
                // The share text goes first, as the chatRoom parameter.
                shareImageToWhatsApp(shareContent, shareImageUrl)
            } else if (type == "chatInWhatsApp") {
                val jsonObject = JSONObject(json)
                val mobileNum = jsonObject.getString("chatPhone")
                val txt = jsonObject.getString("chatTxt")
                sendWhatsAppChat(mobileNum, txt)

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_duibah5

    }

    // 按id查找控件，并缓存查找结果
    fun findCachedView(id: Int): View? {
        // Returns a cached view if there is one; otherwise it calls findViewById and caches the
        // result only if it is non-null. A missing view therefore returns null and is searched for
        // again on every call, and callers that cast without ? throw on it.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
