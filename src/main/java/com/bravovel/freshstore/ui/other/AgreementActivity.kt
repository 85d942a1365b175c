/*
 * Reads both extras once in initViews: a missing title falls back to the agreement string, and a
 * missing url to the protocol page under AppConfig.H5_BASE_URL. A plain WebViewClient is set so
 * that links load inside this WebView rather than being handed to another app.
 */
package com.bravovel.freshstore.ui.other

import android.webkit.WebView
import android.webkit.WebViewClient
import com.bravovel.freshstore.R
import com.bravovel.freshstore.base.BaseActivity
import com.bravovel.freshstore.cview.TitleBarView
import unnamed.AppConfig

/**
 * Shows an agreement page: the "url" extra (the user agreement when none is given) under the
 * "title" extra.
 */
class AgreementActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_agreement

    override fun initViews() {
        val title = intent.getStringExtra("title") ?: getString(R.string.setting_agreement)
        findViewById<TitleBarView>(R.id.agreementTitleBar).setTextValue(title)
        val webView = findViewById<WebView>(R.id.agreementWebView)
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra("url") ?: AppConfig.H5_BASE_URL + "pagesM/mine/protocol")
    }
}
