/*
 * Decides, link by link, whether the WebView loads a page itself or another app opens it.
 */
package unnamed

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Keeps http(s) pages in the web view and hands other links (a payment app, whatsapp:, tel:) to
 * the app that opens them.
 */
open class MyWebViewClient(private val activity: Activity) : WebViewClient() {

    @Suppress("OverridingDeprecatedMember")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // A null URL returns false, leaving it to the WebView.
        val uri = Uri.parse(url ?: return false)
        if (uri.scheme == "http" || uri.scheme == "https") return false
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
        // Returns true even when no app could open the link, so the WebView never loads a non-web
        // scheme; the failure is only logged.
        return true
    }
}
