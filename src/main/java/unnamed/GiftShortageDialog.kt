/*
 * Shows a non-cancelable alert dialog with a title, a list of products and two buttons that run
 * caller-set callbacks and then dismiss. Callers build it through newInstance, which stores the
 * list and title in the arguments, and they set the listeners before showing it. onCreateDialog
 * reads those arguments back to fill the view. onStart sizes the window to 85% of the display
 * width, and the lifecycle and click methods pass events on to the Sensors Analytics tracking
 * helpers.
 */
package unnamed

import androidx.fragment.app.DialogFragment as BaseDialogFragment
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.ProductLists
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import java.io.Serializable

class GiftShortageDialog: BaseDialogFragment() {

    companion object {
        /**
         * Both values may be null: a null title leaves the title view empty, and a null or
         * non-list orderinfo means no product list is shown.
         */
        fun newInstance(orderinfo: Serializable?, title: String?): GiftShortageDialog {
            val bundle = Bundle()
            val dialog = GiftShortageDialog()
            bundle.putSerializable("orderinfo", orderinfo)
            bundle.putString("title", title)
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * These defaults do nothing, so a button still dismisses the dialog when no listener was set.
     * The lambdas are not stored in the arguments, so a dialog that the system re-creates goes
     * back to these defaults.
     */
    var onPayClick: () -> Unit = {  }

    var onCancelClick: () -> Unit = {  }

    fun setPayListener(listener: () -> Unit) {
        onPayClick = listener
    }

    fun setCancelListener(listenerCancel: () -> Unit) {
        onCancelClick = listenerCancel
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var builder = AlertDialog.Builder(activity)
        // The view is inflated with a null parent because it is handed to the builder rather than
        // attached here.
        var inflate = LayoutInflater.from(activity).inflate(R.layout.giftshortagedialogfragment, null)
        val orders: Serializable? = arguments?.getSerializable("orderinfo")
        inflate.findViewById<TextView>(R.id.tv_title).text = arguments?.getString("title")
        inflate.findViewById<TextView>(R.id.tv_pay).setOnClickListener {
            handlePayClick(it)
        }
        inflate.findViewById<TextView>(R.id.tv_backShopCart).setOnClickListener {
            handleCancelClick(it)
        }
        // The list is shown only when the argument is a non-empty ArrayList, and the cast to
        // ProductLists is unchecked, so the element types are not verified here.
        if(orders is ArrayList<*>){
            if (orders.isNotEmpty()){
                val recyclerView = inflate.findViewById<RecyclerView>(R.id.recyclerView)
                recyclerView.layoutManager = LinearLayoutManager(activity)
                var orderAdapter = GiftShortageAdapter(orders as ArrayList<ProductLists>)
                recyclerView.adapter = orderAdapter
            }
        }
        builder.setView(inflate)
        var alertDialog = builder.create()
        // Neither the back button nor a tap outside closes the dialog, so the two buttons are the
        // user's way out.
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
        return alertDialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Removes the title area before the base class builds the view.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setBackgroundDrawable(context?.let { ContextCompat.getDrawable(it, R.drawable.backgound_white) })
        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        // The width is 85% of the display, so a 1080 px wide display gives 918 px, and the height
        // wraps the content.
        dialog?.window?.setLayout((dm.widthPixels * 0.85).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

////////////////////////////////////////////////////  埋点逻辑 开始  /////////////////////////////////////////////////////////////////

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    override fun onResume() {
        super.onResume()
        FragmentTrackHelper.trackFragmentResume(this)
    }

    override fun onPause() {
        super.onPause()
        FragmentTrackHelper.trackFragmentPause(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    @SensorsDataInstrumented
    private fun handlePayClick(view: View?) {
        // The callback runs before dismiss, and the click is reported to tracking after both.
        onPayClick.invoke()
        dismiss()

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private fun handleCancelClick(view: View?) {
        onCancelClick.invoke()
        dismiss()

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

////////////////////////////////////////////////////  埋点逻辑 结束  /////////////////////////////////////////////////////////////////




}
