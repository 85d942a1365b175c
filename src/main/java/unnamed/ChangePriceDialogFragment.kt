/*
 * Shows a centered dialog that lists the lost products of a CheckDataChildInfo order and reports
 * the user's choice as a string code. newInstance packs the order and tips text into arguments,
 * and onCreateDialog reads them back to fill the layout. onStart sizes the window once the dialog
 * is attached. A caller registers a handler with setOnSelected before showing, and each button
 * click passes "0" or "1" to that handler and then dismisses.
 */
package unnamed

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.CheckDataChildInfo
import com.sensorsdata.analytics.android.sdk.SensorsDataIgnoreTrackAppViewScreen
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import androidx.fragment.app.DialogFragment as BaseDialogFragment

@SensorsDataIgnoreTrackAppViewScreen
class ChangePriceDialogFragment : BaseDialogFragment() {


    /**
     * Defaults to a handler that ignores its argument, so a click before setOnSelected just
     * dismisses.
     */
    var callback: Function1<String, Unit> = NoOpCallback
    var dismissed = false
    var shown = false

    override fun onStart() {
        super.onStart()
        // Runs after onCreateView, so this white drawable replaces the transparent background set
        // there.
        dialog?.window?.setBackgroundDrawable(context?.let { ContextCompat.getDrawable(it, R.drawable.backgound_white) })
        //获取屏幕宽高
        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        val window = dialog?.window
        // Centers the dialog horizontally. The setLayout below makes the width 85% of the screen
        // width, so 1080 px gives 918 px, and the height wraps the content.
        window?.attributes?.gravity = Gravity.CENTER_HORIZONTAL
        // 宽度为屏幕宽度的85%，高度自适应
        dialog?.window?.setLayout((dm.widthPixels.toDouble() * 0.85).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Adds the fragment through its own transaction instead of the base show, first marking it
     * shown and not dismissed. Commit runs asynchronously, so the dialog appears once the manager
     * executes the transaction.
     */
    override fun show(manager: androidx.fragment.app.FragmentManager, tag: String?) {
        dismissed = false
        shown = true
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        ft.commit()
    }

    companion object {


        /**
         * Stores the order and the tips in the arguments Bundle so they are available again if the
         * fragment is recreated. Either value may be null.
         */
        fun newInstance(orderinfo: java.io.Serializable?, tips:String?): ChangePriceDialogFragment {
            val args = Bundle()
            args.putSerializable("orderinfo", orderinfo)
            args.putString("tips", tips)
            val fragment = ChangePriceDialogFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Returning true consumes the back key so it cannot close the dialog. Any other key
         * returns false and keeps its default handling.
         */
        private fun onKeyDismiss(di: DialogInterface?, i: Int, keyEvent: KeyEvent?): Boolean {
            if (i == KeyEvent.KEYCODE_BACK) {
                return true
            }
            return false
        }
    }

    fun setOnSelected(e: Function1<String, Unit>) {
        callback = e
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = android.app.AlertDialog.Builder(requireActivity())
        val inflater = android.view.LayoutInflater.from(requireActivity())
        val view = inflater.inflate(R.layout.changepricedialogfragment, null)
        builder.setView(view)
        val orderinfo = arguments?.getSerializable("orderinfo")
        val tips = arguments?.getString("tips")

        // Only a CheckDataChildInfo gets its views filled. Any other value, or null, leaves the
        // inflated layout as it is.
        if(orderinfo != null && (orderinfo is CheckDataChildInfo)) {
            //返回购物车
            val tv_backShopCart =  view.findViewById<android.widget.TextView>(R.id.tv_backShopCart)
            tv_backShopCart.text =  tips
            tv_backShopCart.setOnClickListener { view -> onBackToCartClick(view) }

            val tv_pay =  view.findViewById<android.widget.TextView>(R.id.tv_pay)
            // The pay button starts hidden, so its listener can report "1" only once the view is
            // visible.
            tv_pay.visibility =  View.GONE
            tv_pay.setOnClickListener { view -> onPayClick(view) }

            // 关联视图
            val itemsTls = view.findViewById<RecyclerView>(R.id.recyclerView)

            itemsTls.layoutManager = LinearLayoutManager(requireActivity())

            // Binds the order's loseProducts to the list.
            itemsTls.adapter =
                ProductLoseAdapter(orderinfo.loseProducts)


        }


        val dialog = builder.create()
        // With cancel disabled, outside touches ignored and the key listener below, a button click
        // is the user's way to close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener { di: DialogInterface, i: Int, keyEvent: KeyEvent ->
            onKeyDismiss(
                di,
                i,
                keyEvent
            )
        }
        return dialog
    }

    @SensorsDataInstrumented
    private fun onBackToCartClick(view:View?){
        // Reports "0" for the back-to-cart button, and the handler runs before dismiss.
        callback("0")
        dismiss()
    }

    @SensorsDataInstrumented
    private fun onPayClick(view: View?){
        // Reports "1" for the pay button, then dismisses.
        callback("1")
        dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The dialog already exists here because DialogFragment builds it before the view. This
        // transparent background lasts only until onStart replaces it.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    private object NoOpCallback : Function1<String, Unit> {

        override fun invoke(show: String) {
        }
    }

}
