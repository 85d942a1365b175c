/*
 * Shows a non-cancellable dialog that compares old and new product, discount and payment amounts
 * for an order and lists the products lost from it. newInstance puts the order info and tips into
 * arguments, and onCreateDialog builds the AlertDialog from them; the tips button reports "0"
 * through callback before dismissing. onStart then sizes the window to 85% of the screen width
 * with a white background drawable.
 */
package unnamed

import androidx.fragment.app.DialogFragment as BaseDialogFragment
import android.app.AlertDialog
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.CheckDataChildInfo
import com.sensorsdata.analytics.android.sdk.SensorsDataIgnoreTrackAppViewScreen
import java.io.Serializable

@SensorsDataIgnoreTrackAppViewScreen
class ShortageDialogFragment : BaseDialogFragment() {

    companion object Factory {
        fun newInstance(orderinfo: Serializable?, tips: String?) = ShortageDialogFragment().apply {
            arguments = Bundle().apply {
                putSerializable("orderinfo", orderinfo)
                putString("tips", tips)
            }
        }
    }

    var mDismissed = false
    var mShownByMe = false

    /**
     * Defaults to a no-op, so clicks before setOnResultListener report nothing; receives "0" from
     * the tips button and "1" from the pay button.
     */
    var callback: (String) -> Unit = {}

    fun setOnResultListener(e: (String) -> Unit) {
        callback = e
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) = AlertDialog.Builder(activity).apply {
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.shortagedialogfragment, null)
        // When orderinfo is absent or not a CheckDataChildInfo, the dialog shows the bare layout
        // with no prices, texts or listeners.
        val orderinfor = arguments?.getSerializable("orderinfo")
        val tips = arguments?.getString("tips")

        if (orderinfor is CheckDataChildInfo) {
            // Old amounts are drawn struck through; ANTI_ALIAS is combined in because assigning
            // flags replaces the whole set.
            dialogView.findViewById<TextView>(R.id.tv1lineprice).paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            // Only the old amounts get the "Rp" prefix; product and payment amounts pass through
            // toFloat before formatting, while the discount amount does not.
            dialogView.findViewById<TextView>(R.id.tv1lineprice).text = "Rp${NumberUtils.formatPrice(orderinfor.oldProductAmountConvert)}"
            dialogView.findViewById<TextView>(R.id.tv1price).text = NumberUtils.formatPrice(orderinfor.productAmount.toFloat().toString())

            dialogView.findViewById<TextView>(R.id.tv2lineprice).paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            dialogView.findViewById<TextView>(R.id.tv2lineprice).text = "Rp${NumberUtils.formatPrice(orderinfor.oldDiscountAmountConvert)}"
            dialogView.findViewById<TextView>(R.id.tv2price).text = NumberUtils.formatPrice(orderinfor.discountAmount.toString())

            dialogView.findViewById<TextView>(R.id.tv3lineprice).paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            dialogView.findViewById<TextView>(R.id.tv3lineprice).text = "Rp${NumberUtils.formatPrice(orderinfor.oldPaymentAmountConvert)}"
            dialogView.findViewById<TextView>(R.id.tv3price).text = NumberUtils.formatPrice(orderinfor.paymentAmount.toFloat().toString())

            dialogView.findViewById<TextView>(R.id.tv_backShopCart).text = tips
            dialogView.findViewById<TextView>(R.id.tv_backShopCart).setOnClickListener {
                callback("0")
                dismiss()
            }

            // The pay button is GONE, so its "1" listener can't be reached by a tap while it stays
            // hidden.
            dialogView.findViewById<TextView>(R.id.tv_pay).visibility = View.GONE
            dialogView.findViewById<TextView>(R.id.tv_pay).setOnClickListener {
                callback("1")
                dismiss()
            }
            dialogView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
            dialogView.findViewById<RecyclerView>(R.id.recyclerView).adapter = ShortageAdapter(orderinfor.loseProducts)
        }

        setView(dialogView)
    }.create().apply {
        // Back is blocked as well: the key listener consumes key code 4, KeyEvent.KEYCODE_BACK, so
        // only the buttons close the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setOnKeyListener { _, keyCode, _ -> keyCode == 4 }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Clears the window background early; onStart later replaces it with backgound_white.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // With no context the drawable passed is null.
            setBackgroundDrawable(this@ShortageDialogFragment.context?.let { ContextCompat.getDrawable(it, R.drawable.backgound_white) })
            val displayMetrics = DisplayMetrics().apply {
                // If activity is null, widthPixels stays 0 and the window width becomes 0; on a
                // 1080-pixel-wide screen it becomes 918.
                activity?.windowManager?.defaultDisplay?.getMetrics(this)
            }
            val layoutParams = attributes.apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
            setLayout((displayMetrics.widthPixels * 0.85).toInt() //设置dialog宽度为屏幕的85%
                , ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Uses commit, so calling show after the host's state is saved throws IllegalStateException.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        mDismissed = false
        mShownByMe = true
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        ft.commit()
    }

}
