/*
 * Shows a dialog offering two service choices and reports the pick to the caller as a string.
 * onCreateDialog builds an AlertDialog from a layout and shows the service hours, and each button
 * sends "0" (online) or "1" (phone) to onResult before dismissing. onStart then sets a background
 * drawable and makes the window 75% of the screen width.
 */
package unnamed

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment as BaseDialogFragment
import unnamed.AppConfig as AppConfig2
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.bravovel.freshstore.R
import com.sensorsdata.analytics.android.sdk.SensorsDataIgnoreTrackAppViewScreen

@SensorsDataIgnoreTrackAppViewScreen
class ServiceDialogFragment : BaseDialogFragment() {
    /**
     * Defaults to a no-op so clicks before setResultListener do nothing; the listener is not saved
     * in the Bundle, so a recreated fragment falls back to the no-op.
     */
    var onResult: (String) -> Unit = { }

    fun setResultListener(e: (String) -> Unit) {
        onResult = e
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        //首先得到整个View
        val builder = AlertDialog.Builder(activity)
        val view = View.inflate(activity, R.layout.serverstipdialogfragment, null)
        // Service hours from AppConfig2 are appended directly after the hint text.
        view.findViewById<TextView>(R.id.tv_online_time).text = getString(R.string.message_hint_two) + AppConfig2.serviceHours
        view.findViewById<MaterialButton>(R.id.online_service).apply {
            setOnClickListener {
                onResult("0")
                dismiss()
            }
        }
        view.findViewById<TextView>(R.id.phone_service).apply {
            setOnClickListener {
                onResult("1")
                dismiss()
            }
        }
        builder.setView(view)
        return builder.create()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The dialog already exists here because DialogFragment creates it before onCreateView.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return super.onCreateView(inflater, container, savedInstanceState)
    }
    override fun onStart() {
        super.onStart()
        // Replaces the window's default background; a null context passes null instead.
        dialog?.window?.setBackgroundDrawable(context?.let { it1 ->
            ContextCompat.getDrawable(it1, R.drawable.backgound_white) })


        val metrics = DisplayMetrics()
        // If activity is null the metrics stay zero and the width below becomes 0; a 1080 px
        // screen gives 810 px.
        activity?.windowManager?.defaultDisplay?.getMetrics(metrics)

        dialog?.window?.setLayout(
            (metrics.widthPixels * 0.75).toInt(),
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
