/*
 * Shows a dialog for picking a quantity, with its settings passed in as arguments by newInstance:
 * a stock count and the starting text. onCreateDialog inflates the layout, wires the text listener
 * and the minus, plus, back and confirm buttons, and wraps it all in an AlertDialog. Entered
 * values are pulled into the range 1..200, and down to stock when stock is positive. Confirming
 * passes the trimmed, non-empty text to valueCallback, which callers set through setValueListener
 * before showing. onStart then sizes the window to three quarters of the screen width.
 */
package unnamed

import androidx.fragment.app.DialogFragment as BaseDialogFragment
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.KeyboardUtils
import com.bravovel.freshstore.R
import com.sensorsdata.analytics.android.sdk.SensorsDataIgnoreTrackAppViewScreen

@SensorsDataIgnoreTrackAppViewScreen
class ChangeNumDialogFragment : BaseDialogFragment() {

    private val cachedViews = mutableMapOf<Int, View>()
    /**
     * Defaults to a no-op, so confirming still works when no listener was set.
     */
    var valueCallback: (String) -> Unit = {}

    fun setValueListener(listener: (String) -> Unit) {
        this.valueCallback = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A missing "stock" argument gives 0, which turns off every stock-based limit below.
        var stock = arguments?.getInt("stock") ?: 0
        val currentValue = arguments?.getString("currentValue")
        val builder = AlertDialog.Builder(activity)
        val inflater = View.inflate(activity, R.layout.changenumdialogfragment, null)
        val input = inflater.findViewById<EditText>(R.id.tv_count)
        input.setText(currentValue)
        EditTextHelper.setup(input)

        if (stock > 0) {
            val tvMaxCount = inflater.findViewById<TextView>(R.id.tv_maxCount)
            // The shown maximum is capped at 200; for example, stock 350 displays 200 and stock 12
            // displays 12.
            tvMaxCount.text = "${getString(R.string.message_hint_three)}:${if (stock >= 200) 200 else stock}"
        }

        input.onTextChanged { text ->
            // Clamp the entered count to at least 1 and at most the stock (never above 200)
            if (!TextUtils.isEmpty(text)) {
                // Worked trace with stock 30: typing 45 resets to 30, 250 resets to 200, and 0
                // resets to 1.
                if (text.toString().toInt() == 0) {
                    input.setText("1")
                } else if (text.toString().toInt() > 200) {
                    input.setText("200")
                } else if (stock > 0 && text.toString().toInt() > stock && text.toString().toInt() <= 200) {
                    input.setText(stock.toString())
                }

            }
            // Keeps the cursor at the end of the text after any reset.
            input.setSelection(input.text.toString().length)
        }
        inflater.findViewById<ImageButton>(R.id.tv_reduce).setOnClickListener { v ->
            try {
                // An empty field counts as 0, so minus does nothing there.
                var num = (input.text.toString().nonEmptyOr("0") ?: "0").toInt()
                // Minus stops at 1, so it never produces 0.
                if (num > 1) {
                    num--
                    input.setText(num.toString() + "")
                    input.setSelection(num.toString().length)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        inflater.findViewById<ImageButton>(R.id.tv_add).setOnClickListener { v ->
            try {
                var num = (input.text.toString().nonEmptyOr("0") ?: "0").toInt()
                num++
                if (stock > 0 && num > stock) {
                    input.setText(stock.toString())
                } else {
                    input.setText(num.toString())
                }
                input.setSelection(num.toString().length)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        inflater.findViewById<TextView>(R.id.tv_backShopCart).setOnClickListener { v ->
            KeyboardUtils.hideSoftInput(input)
            dismiss()
        }
        inflater.findViewById<TextView>(R.id.tv_commit).setOnClickListener { v ->
            try {
                // Blank or whitespace-only text leaves the dialog open and skips the callback.
                if (!TextUtils.isEmpty(input.text.toString().trim())) {
                    valueCallback(input.text.toString().trim())
                    KeyboardUtils.hideSoftInput(input)
                    dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        builder.setView(inflater)
        return builder.create()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Removes the title bar before the dialog's content view is attached.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setBackgroundDrawable(context?.let { ContextCompat.getDrawable(it, R.drawable.backgound_white) })
        val dm = DisplayMetrics()
        // If there is no activity, dm keeps its default zero width, so the layout width below
        // becomes 0.
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        val width = dm.widthPixels
        dialog?.window?.setLayout((width * 0.75).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

    fun clearCachedViews() {
        cachedViews.clear()
    }

    fun getCachedView(id: Int): View? {
        // Checks the cache first, then the fragment's view, and stores each hit so later calls
        // skip the lookup; returns null when there is no view.
        return cachedViews[id] ?: view?.findViewById<View>(id)?.also {
            cachedViews[id] = it
        }
    }

    companion object {

        /**
         * Stores the stock and starting text as arguments, so they come back when the fragment is
         * recreated.
         */
        fun newInstance(stock: Int, currentValue: String?): ChangeNumDialogFragment {
            val bundle = Bundle()
            bundle.putInt("stock", stock)
            bundle.putString("currentValue", currentValue)
            val fragment = ChangeNumDialogFragment()
            fragment.arguments = bundle
            return fragment
        }

    }
}
