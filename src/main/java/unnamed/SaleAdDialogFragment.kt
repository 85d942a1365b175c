/*
 * Shows a modal reminder dialog with two buttons, built by putting an inflated layout inside an
 * AlertDialog. The caller sets onConfirm, directly or through setConfirmAction, before showing.
 * The give-up button runs onConfirm and then dismisses, while the later button only dismisses.
 * Back presses and outside touches cannot close the dialog, and onStart sizes the window to 85% of
 * the activity's display width once the dialog exists.
 */
package unnamed

import androidx.fragment.app.DialogFragment as BaseDialogFragment
import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import com.bravovel.freshstore.R
import com.sensorsdata.analytics.android.sdk.SensorsDataIgnoreTrackAppViewScreen

@SensorsDataIgnoreTrackAppViewScreen
class SaleAdDialogFragment : BaseDialogFragment() {

    /**
     * Defaults to a no-op, so if no action is set the give-up button only dismisses.
     */
    var onConfirm: () -> Unit = {}

    companion object {

        /**
         * The arguments bundle is empty, so no state is passed in.
         */
        fun newInstance(): SaleAdDialogFragment{
            val bundle = Bundle()
            val saleAdDialogFragment = SaleAdDialogFragment()
            saleAdDialogFragment.arguments = bundle
            return saleAdDialogFragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val builder = AlertDialog.Builder(activity)
            val inflater = LayoutInflater.from(activity)
            val view = inflater.inflate(R.layout.advsaledialogfragment, null)
            val tv_title = view.findViewById<TextView>(R.id.tv_title)
            val tv_content = view.findViewById<TextView>(R.id.tv_content)
            val btn_cancel = view.findViewById<TextView>(R.id.btn_cancel)
            val btn_ok = view.findViewById<TextView>(R.id.btn_ok)
            tv_title.text = getString(R.string.sailors_shop_common_kindly_remind)
            tv_title.setTextColor(Color.BLACK)
            tv_content.text = getString(R.string.sailors_nopay)
            btn_cancel.setOnClickListener{ this.onYieldClick(it) }
            btn_cancel.text = getString(R.string.sailors_give_up)
            btn_cancel.setTextColor(Color.parseColor("#888888"))
            btn_ok.setOnClickListener{ this.onPersonClick(it) }
            btn_ok.text = getString(R.string.sailors_later)
            btn_ok.setTextColor(Color.parseColor("#157EFB"))
            //设置对话框布局
            builder.setView(view)
            val create = builder.create()
            create.setCancelable(false)
            create.setCanceledOnTouchOutside(false)
            // Returning true for KEYCODE_BACK consumes the key, so back never reaches the dialog;
            // other keys return false and pass through.
            create.setOnKeyListener{ dialogInterface, i, keyEvent -> (i == KeyEvent.KEYCODE_BACK)  }
            return create
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Clears the window background to transparent; onStart later replaces it with the white
        // drawable.
        getDialog()?.getWindow()?.setBackgroundDrawable(ColorDrawable(0))
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        val window = getDialog()?.getWindow()
        window?.setBackgroundDrawable(context?.let { ContextCompat.getDrawable(it, R.drawable.backgound_white) })
        val dm = DisplayMetrics()
        activity?.getWindowManager()?.getDefaultDisplay()?.getMetrics(dm)
        val params = window?.getAttributes()
        params?.gravity = Gravity.CENTER_HORIZONTAL
        // The width is 85% of the display, so a display 1080 px wide gives 918 px; the height
        // wraps the layout.
        getDialog()?.getWindow()?.setLayout((dm.widthPixels * 0.85).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
    }

    /**
     * show sets shown to true and dismissed to false; no other method here changes them.
     */
    var shown: Boolean = false
    var dismissed: Boolean = false

    /**
     * Sets the flags, then adds this fragment under tag in a new transaction and commits it.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        dismissed = false
        shown = true
        val transaction = manager.beginTransaction()
        transaction.add(this, tag)
        transaction.commit()
    }

    fun onPersonClick(view: View) {
        dismiss()
    }

    /**
     * Bound to btn_cancel, which is labelled give up: it runs onConfirm, then dismisses.
     */
    fun onYieldClick(view: View) {
        onConfirm()
        dismiss()
    }

    // Replaces the confirm action; always reports success.
    fun setConfirmAction(e: () -> Unit): Boolean {
        onConfirm = e
        return true
    }
}
