/*
 * Shows a full-screen dialog listing the products of the extra rewards in popupAfterOrder, with
 * leave and close buttons. newInstance stores the popup data on the instance, and initView reads
 * it once to fill the shared adapter. Each button tells the optional LeaveListener and then
 * dismisses the dialog.
 */
package unnamed

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.PopupAfterOrder
import com.bravovel.freshstore.lib.base.entities.ProductData
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class InviteLeaveDialog : BaseDialogFragment2() {

    companion object {
        fun newInstance(popupAfterOrder: PopupAfterOrder? = null): InviteLeaveDialog {
            return InviteLeaveDialog().apply {
                this.popupAfterOrder = popupAfterOrder
            }
        }
    }

    var popupAfterOrder: PopupAfterOrder? = null

    interface LeaveListener {
        fun onLeave()
        fun onClose()
    }

    var leaveListener: LeaveListener? = null

    /**
     * Returns the same dialog so the listener can be set in a chain after newInstance.
     */
    fun setLeaveClickListener(onLeaveClickListener: LeaveListener): InviteLeaveDialog {
        leaveListener = onLeaveClickListener
        return this
    }

    override fun initView(view: View) {
        super.initView(view)
        with(view) {
            val mRecyclerView = findViewById<RecyclerView>(R.id.mRecyclerView)
            mRecyclerView.layoutManager =
                LayoutManagers.createVerticalListLayoutManager(mRecyclerView.context)
            mRecyclerView.adapter = adapter

            // With no listener set, the button only dismisses the dialog.
            findViewById<View>(R.id.leaveTv).setOnClickListener {
                leaveListener?.onLeave()
                dismiss()
            }

            findViewById<View>(R.id.closeTv).setOnClickListener {
                leaveListener?.onClose()
                dismiss()
            }

            val list = mutableListOf<ProductData>()

            // Rewards whose product is null are skipped, and a null popup or reward list leaves
            // the list empty; for example, three rewards with one null product show two rows.
            this@InviteLeaveDialog.popupAfterOrder?.extraRewardList?.forEach {
                it.product?.let { it1 -> list.add(it1) }
            }
            adapter.setNewData(list)
        }
    }

    inner class ProductAdapter :
        BaseAdapter2<ProductData, BaseViewHolder>(R.layout.holder_item_invite_leave) {

        /**
         * Fills one row with name, formatted market price and cover image; a null item passes
         * nulls on to each of these calls.
         */
        override fun convert(helper: BaseViewHolder, data: ProductData?) {
            helper.setText(
                R.id.goodsNameTv,
                data?.productName
            )
            helper.setText(
                R.id.amountTv,
                NumberUtils.formatPrice(
                    data?.marketPrice
                )
            )

            ImageLoader2.loadImage(
                context, data?.coverImage, helper.getView<ImageView>(com.bravovel.freshstore.R.id.goodsIv)
            )
        }

    }

    /**
     * Built together with the dialog, so initView can attach it to the list before filling it.
     */
    val adapter = ProductAdapter()


    override fun getDialogWidth(): Int {
        return ScreenUtils.getScreenWidth()
    }

    override fun getDialogHeight(): Int {
        return ScreenUtils.getScreenHeight()
    }

    override fun getTheme(): Int {
        return R.style.dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_invite_leave
    }

}
