/*
 * Inflates the share layout into a new Dialog, fills it from dataInfo and wires its two buttons;
 * each call to create builds a fresh dialog and leaves showing it to the caller.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.lib.base.entities.GetActivityShareResult

/**
 * Builds the after-order share popup: the activity's picture and titles, and a share button that
 * runs onShare and closes the popup.
 */
class ShareDialogBuilder(
    private val activity: Activity,
    private val dataInfo: GetActivityShareResult.DataInfo
) {
    fun create(onShare: () -> Unit): Dialog {
        val dialog = Dialog(activity, R.style.dialog)
        dialog.setContentView(R.layout.dialog_activity_share)
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.findViewById<ImageView>(R.id.shareIv).loadRoundedImage(dataInfo.shareImageUrl)
        dialog.findViewById<TextView>(R.id.countTitleTv).text = dataInfo.countTitle
        dialog.findViewById<TextView>(R.id.friendsTitleTv).text = dataInfo.friendsTitle
        dialog.findViewById<TextView>(R.id.remindTitleTv).text = dataInfo.remindTitle
        dialog.findViewById<View>(R.id.shareTv).setOnClickListener {
            // onShare runs before dismiss, while the dialog is still open; closing through closeIv
            // never calls it.
            onShare()
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.closeIv).setOnClickListener { dialog.dismiss() }
        return dialog
    }
}
