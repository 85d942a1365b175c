/*
 * Every entry point routes to show(context, message). That method drops null or zero-length
 * messages, posts the toast to the UI thread, and falls back to the application context when
 * context is null. Text of whitespace only still shows.
 */
package unnamed

import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils

/** Shows a short toast, on the main thread whichever thread asks; an empty message shows nothing. */
object ToastHelper {
    @JvmStatic
    fun show(context: Context?, message: CharSequence?) {
        if (TextUtils.isEmpty(message)) return
        ThreadUtils.runOnUiThread { Toast.makeText(context ?: Utils.getApp(), message, Toast.LENGTH_SHORT).show() }
    }

    @JvmStatic
    fun show(message: CharSequence?) = show(null, message)

    @JvmStatic
    fun showToast(message: CharSequence?) = show(null, message)

    @JvmStatic
    fun showToast(context: Context?, message: CharSequence?) = show(context, message)
}
