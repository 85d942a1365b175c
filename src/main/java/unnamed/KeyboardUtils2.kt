/*
 * Static helpers (reachable from Java through @JvmStatic) that wrap the utilcode keyboard calls
 * and start dial and WhatsApp intents. Each returns early on a null activity or context, or a
 * blank number, instead of throwing. Several methods only forward under another name, so callers
 * using either name get the same behaviour.
 */
package unnamed

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import com.blankj.utilcode.util.KeyboardUtils

/** The soft keyboard of a screen, and the phone's dialer. */
object KeyboardUtils2 {

    @JvmStatic
    fun hideSoftInput(activity: Activity?) {
        if (activity != null) KeyboardUtils.hideSoftInput(activity)
    }

    /** Focuses view (an input of activity) and opens the keyboard for it. */
    @JvmStatic
    fun showSoftInput(activity: Activity?, view: View?) {
        if (activity == null || view == null) return
        // Making the view focusable, also in touch mode, lets requestFocus succeed on views that
        // are not focusable by default. The keyboard opens only for a focused view.
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.requestFocus()
        KeyboardUtils.showSoftInput(view)
    }

    /** Opens the dialer with phone filled in; nothing when phone is empty. */
    @JvmStatic
    fun callPhone(context: Context?, phone: String?) {
        if (context == null || phone.isNullOrBlank()) return
        // ACTION_DIAL opens the dialer with the number filled in but places no call, so it needs
        // no call permission. For example, "0812" gives the URI tel:0812.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
        // Starting an activity from a non-Activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // This call has no try/catch, so on a device with no dialer the ActivityNotFoundException
        // reaches the caller.
        context.startActivity(intent)
    }

    /** The dialer with phone filled in, for the user to call (the same as callPhone). */
    @JvmStatic
    fun dial(context: Context?, phone: String?) = callPhone(context, phone)

    @JvmStatic
    fun showCallDialog(context: Context?, phone: String?) = callPhone(context, phone)

    @JvmStatic
    fun showPhoneDialog(context: Context?, phone: String?) = callPhone(context, phone)

    /** The same as hideSoftInput. */
    @JvmStatic
    fun hideKeyboard(activity: Activity?) = hideSoftInput(activity)

    /**
     * Opens a WhatsApp chat with phone (digits, with country code) and text filled in, through
     * its wa.me link (the app, or the browser without it).
     */
    @JvmStatic
    fun openWhatsApp(activity: Activity?, phone: String?, text: String?) {
        if (activity == null || phone.isNullOrBlank()) return
        val url = "https://wa.me/" + phone.filter { it.isDigit() } + "?text=" + Uri.encode(text.orEmpty())
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            // With nothing able to open the link, the error is only printed and the user sees no
            // change.
            e.printStackTrace()
        }
    }

    /** Opens a WhatsApp chat with mobileNum, txt already typed (openWhatsApp). */
    @JvmStatic
    fun startWhatsAppChat(activity: Activity?, mobileNum: String?, txt: String?) = openWhatsApp(activity, mobileNum, txt)
}
