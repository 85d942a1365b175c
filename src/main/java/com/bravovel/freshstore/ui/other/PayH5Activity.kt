/*
 * Shows an H5 payment page in a WebView and turns its outcome into navigation to the order payment
 * result route. initViews reads the url, title and orderNo extras, then configures and loads the
 * WebView. It also installs a client that hides the page's own header, shows a loading dialog
 * while pages start, and detects the payment result URL. The Back key, the title bar back icon and
 * result detection all go through navigateToPayResult, which also ends this activity.
 */
package com.bravovel.freshstore.ui.other

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import com.blankj.utilcode.util.LogUtils
import com.bravovel.freshstore.R
import com.bravovel.freshstore.base.BaseActivity
import com.bravovel.freshstore.base.FragmentWrapperActivity
import com.bravovel.freshstore.cview.TitleBarView
import com.bravovel.freshstore.lib.base.RouteInfo
import unnamed.MyWebViewClient
import unnamed.UrlUtils
import unnamed.postDelayedWithHandle

class PayH5Activity : BaseActivity(), View.OnClickListener {
    private var webView: WebView? = null
    private var progressBar: ProgressBar? = null

    private var agreementUrl: String? = null
    /**
     * Set once the result URL has been seen, so repeated starts of that URL schedule only one
     * navigation; it is reset at the start of initViews.
     */
    private var paymentResultHandled = false

    override fun getLayoutId(): Int = R.layout.activity_pay_h5

    override fun initViews() {
        paymentResultHandled = false
        val intent = intent
        val url = intent.getStringExtra("url")
        val title = intent.getStringExtra("title")
        // A null or empty "url" extra leaves agreementUrl null, so no page is loaded below.
        if (!TextUtils.isEmpty(url)) {
            agreementUrl = url
        }
        val titleBarView = findViewById<TitleBarView>(R.id.title)
        // Like the Back key, the title bar back icon sends only orderNo and leaves out the "data"
        // bundle extra.
        titleBarView.setBackIconClickListener {
            val bundle = Bundle()
            val orderNo = this@PayH5Activity.intent.getStringExtra("orderNo")
            bundle.putString("orderNo", orderNo)
            navigateToPayResult(bundle)
        }
        if (!TextUtils.isEmpty(title)) {
            titleBarView.setTitle(title)
        }
        webView = findViewById(R.id.wv_agreement)
        progressBar = findViewById(R.id.progressBarLoading)
        // Matches the 0 to 100 range that onProgressChanged reports.
        progressBar?.max = 100

        val mWebSettings = webView?.getSettings()
        mWebSettings?.javaScriptCanOpenWindowsAutomatically = true
        mWebSettings?.javaScriptEnabled = true
        mWebSettings?.setSupportZoom(true)
        mWebSettings?.builtInZoomControls = true
        mWebSettings?.useWideViewPort = true
        mWebSettings?.loadWithOverviewMode = true
        mWebSettings?.setAppCacheEnabled(true)
        mWebSettings?.domStorageEnabled = true
        mWebSettings?.textZoom = 100
        LogUtils.d("agreement_url", agreementUrl)
        agreementUrl?.let {
            webView?.loadUrl(it)
        }
        webView?.webViewClient = object : MyWebViewClient(this) {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Hide the page's own header bar
                view?.loadUrl("javascript:function hideOther() {document.querySelector('uni-page-head').style.display = 'none';}")
                // Calls the function defined by the previous load, so the two loads must stay in
                // this order; hideLoading then closes the dialog opened in onPageStarted.
                view?.loadUrl("javascript:hideOther();")
                hideLoading()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                showLoading("Mohon Tunggu...")
                // The offset 18 is the length of "mine/paymentResult", so for
                // ".../mine/paymentResult?status=1" the query parser receives "?status=1".
                if (url != null && url.contains("mine/paymentResult") && !paymentResultHandled) {
                    paymentResultHandled = true
                    // Everything after the "mine/paymentResult" marker
                    val data = url.substring(url.indexOf("mine/paymentResult") + 18)
                    val resultMap = UrlUtils.getQueryParams(data)
                    // After one second the loading dialog is closed and the parsed status is added
                    // to the "data" extra bundle, or to a new bundle if that extra is absent.
                    postDelayedWithHandle(1000) {
                        hideLoading()
                        val dataBundle =
                            this@PayH5Activity.intent.getBundleExtra("data") ?: Bundle()
                        dataBundle.putString("status", resultMap["status"])
                        navigateToPayResult(dataBundle)
                    }
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                url?.let {
                    view?.loadUrl(it)
                }
                view?.webChromeClient = ProgressChromeClient()
                return super.shouldOverrideUrlLoading(view, url)
            }
        }
    }

    /**
     * Mirrors page load progress on the bar and hides the bar once progress reaches 100; it is
     * attached only when shouldOverrideUrlLoading runs.
     */
    inner class ProgressChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            progressBar?.let {
                progressBar?.progress = newProgress
                if (newProgress == 100) {
                    progressBar?.visibility = View.GONE
                }
            }
            super.onProgressChanged(view, newProgress)
        }
    }

    /**
     * Finishing after startActivity removes the payment page, so Back from the result screen does
     * not return to it.
     */
    private fun navigateToPayResult(data: Bundle) {
        val intent = Intent(this, FragmentWrapperActivity::class.java)
        intent.putExtra("route", RouteInfo("/main/order/payResult", data))
        startActivity(intent)
        finish()
    }

    override fun onClick(v: View) {
    }

    /**
     * A Back press opens the result screen with just orderNo, without the "data" bundle.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val intent = intent
            val bundle = Bundle()
            val orderNo = intent.getStringExtra("orderNo")
            bundle.putString("orderNo", orderNo)
            navigateToPayResult(bundle)
        }
        return super.onKeyDown(keyCode, event)
    }

}
