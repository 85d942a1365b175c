/*
 * Shows the signdialogfragment layout inside a plain AlertDialog, excluded from the analytics
 * SDK's automatic page-view tracking. On start it clears the window background and makes the
 * window full width, content height and horizontally centered.
 */
package unnamed

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment as BaseDialogFragment
import com.bravovel.freshstore.R
import com.sensorsdata.analytics.android.sdk.SensorsDataIgnoreTrackAppViewScreen

@SensorsDataIgnoreTrackAppViewScreen
class SignDialogFragment : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        //实例化 Buider 对象
        val builder = android.app.AlertDialog.Builder(activity)
        // Inflated with no parent because the dialog has none yet, so the root's layout params are
        // ignored.
        val view = LayoutInflater.from(activity).inflate(R.layout.signdialogfragment, null)
        builder.setView(view)
        val alertDialog = builder.create()
        return alertDialog

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Must run before the dialog's content is shown to remove the title area.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        // A transparent background removes the default frame so only the layout's own edges show.
        window?.setBackgroundDrawable(ColorDrawable(0x00000000))
        val display = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(display)
        val winAttrs = window?.attributes
        winAttrs?.gravity = Gravity.CENTER_HORIZONTAL
        winAttrs?.width = ViewGroup.LayoutParams.MATCH_PARENT
        winAttrs?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Reassigning the attributes is what applies the new gravity and size to the window.
        window?.attributes = winAttrs
    }
}
