/*
 * Starts an ACTION_VIEW intent for the URL. When no installed app can handle it, the
 * ActivityNotFoundException is only logged and nothing opens.
 */
package unnamed

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

/** Opens url in the app that handles it (a browser, WhatsApp for a group link); an empty url does nothing. */
fun openUrl(activity: Activity, url: String?) {
    if (url.isNullOrEmpty()) return
    try {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
    }
}
