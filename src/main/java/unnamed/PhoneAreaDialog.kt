/*
 * Shows a full-width dialog listing four fixed phone area prefixes. Tapping one passes it to the
 * listener from setAreaListener and closes the dialog. newInstance stores the height, the current
 * prefix and the address-form flag, and initView reads them when the view is created. A dialog
 * built without newInstance keeps height 0 and no current prefix. The current prefix appears in
 * the header and is highlighted in the list, and address mode hides the header and moves the list.
 */
package unnamed

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.widget.round.RoundTextView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 *  用于选择手机号区域前缀
 * */
class PhoneAreaDialog : BaseDialogFragment2() {

    private var height: Int = 0
    private var selectedArea: String? = null
    private var areaListener: ((String) -> Unit)? = null

    //是不是添加收货地址
    private var addReceiveAddress = false

    override fun initView(view: View) {
        super.initView(view)
        setCenterPosition()

        // Top area fills the given height minus the status bar; for example, 1920 with a 60 px bar
        // gives 1860.
        view.findViewById<View>(R.id.topLayout).layoutParams.height = height - BarUtils.getStatusBarHeight()
        // Tapping the root layout closes the dialog without notifying the listener.
        view.findViewById<View>(R.id.rootLayout).setOnClickListener {
            dismiss()
        }
        val adapter = AreaAdapter()
        val areaTV = view.findViewById<TextView>(R.id.areaTv)
        val recyclerView = view.findViewById<RecyclerView>(R.id.areaList)

        recyclerView.layoutManager = LayoutManagers.createVerticalListLayoutManager(context)
        recyclerView.adapter = adapter

        adapter.setNewData(mutableListOf("+62", "+65", "+852", "+86"))
        // The listener receives the tapped prefix, such as "+65"; with no listener set, the tap
        // only dismisses.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            areaListener?.invoke(item.toString())
            dismiss()
        }
        areaTV.text = selectedArea

        // Address mode hides the header text and, only when the list's params are LinearLayout
        // params, clears its top margin and sets a 10 dp left margin.
        if (addReceiveAddress) {
            areaTV.makeGone()
            val layoutParams = recyclerView.layoutParams
            if (layoutParams is LinearLayout.LayoutParams) {
                layoutParams.topMargin =0
                layoutParams.leftMargin = DensityUtils.dp2px(10f)
            }
        }
    }

    /**
     * The listener is read at tap time, so it may be set any time before the user picks a prefix.
     */
    fun setAreaListener(areaListener: (String) -> Unit) {
        this.areaListener = areaListener
    }

    /**
     * 设置弹窗宽度
     */
    override fun getDialogWidth(): Int {
        return ScreenUtils.getScreenWidth()
    }

    /**
     * 设置全部弹窗主题
     * @return 使用dialog主题
     */
    override fun getTheme(): Int {
        return R.style.dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_phone_area
    }

    companion object {

        /**
         * height sizes the top area, areaDef is shown and highlighted, and isAddReceiveAddress
         * switches to the address layout.
         */
        fun newInstance(height: Int, areaDef: String?, isAddReceiveAddress: Boolean = false): PhoneAreaDialog {
            val selectPhoneAreaDialog = PhoneAreaDialog()
            selectPhoneAreaDialog?.height = height
            selectPhoneAreaDialog?.selectedArea = areaDef
            selectPhoneAreaDialog?.addReceiveAddress = isAddReceiveAddress
            return selectPhoneAreaDialog
        }

    }

    /**
     * Rounds only the outer corners of the list at 4 dp and greys the row equal to selectedArea;
     * with the four prefixes, "+62" gets top corners and "+86" bottom ones, while a one-item list
     * gets all four.
     */
    inner class AreaAdapter : BaseAdapter2<String, BaseViewHolder>(R.layout.holder_item_phone_area) {

        override fun convert(helper: BaseViewHolder, s: String?) {
            helper.setText(R.id.areaTv, s)
            val roundTextView = helper.getView<RoundTextView>(R.id.areaTv)
            val isFirst = helper.adapterPosition == 0
            val isLast = helper.adapterPosition == data.size - 1

            val topRadius: Int = isFirst.yes { DensityUtils.dp2px(4f) }.otherwise { 0 }
            val bottomRadius: Int = isLast.yes { DensityUtils.dp2px(4f) }.otherwise { 0 }

            roundTextView.getDelegate().setCornerRadiusTL(topRadius)
            roundTextView.getDelegate().setCornerRadiusTR(topRadius)
            roundTextView.getDelegate().setCornerRadiusBL(bottomRadius)
            roundTextView.getDelegate().setCornerRadiusBR(bottomRadius)
            if (selectedArea == s) {
                roundTextView.getDelegate().setBackgroundColor(ColorUtils.getColor(R.color.color_EEEEEE))
            } else {
                roundTextView.getDelegate().setBackgroundColor(ColorUtils.getColor(R.color.white))
            }

        }
    }
}
