/*
 * Drives the left-hand category column. selectPosition stores one index, marks only that item
 * checked and redraws the list. convert gives a checked item that has children white text on a
 * transparent background, and every other item dark text on a light grey background. It also
 * rounds the top-right corner of the row just below the selected one.
 */
package unnamed

import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.CategoryDataInfo
import com.bravovel.freshstore.widget.round.RoundTextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 左侧栏目适配器
 */
class LeftCategoryAdapter(data: MutableList<CategoryDataInfo>?) :
    BaseAdapter2<CategoryDataInfo, BaseViewHolder>(R.layout.leftadaptercategory, data) {
    /**
     * 选中的下标
     */
    private var selectedPosition = 0
    override fun convert(helper: BaseViewHolder, item: CategoryDataInfo?) {
        helper.setText(R.id.tv_left, item?.name)
        val mRoundTextView = helper.getView<RoundTextView>(R.id.tv_left)
        // Both conditions are needed, so a checked item with no children keeps the unselected
        // style.
        if (item?.check == true && !item.childList.isNullOrEmpty()) {
            mRoundTextView.getDelegate().setBackgroundColor(DeviceUtils.getColor(R.color.transparent))
            helper.setTextColor(R.id.tv_left, DeviceUtils.getColor(R.color.white))
        } else {
            mRoundTextView.getDelegate().setBackgroundColor(
                DeviceUtils.getColor(R.color.color_F9F9F9))
            helper.setTextColor(R.id.tv_left, DeviceUtils.getColor(R.color.color_333333))
        }
        // For example, with selectedPosition 2, only row 3 gets the 10 dp top-right radius.
        if (selectedPosition + 1 == helper.adapterPosition) {
            mRoundTextView.getDelegate().setCornerRadiusTR(DensityUtils.dp2px(10F))
        } else {
            mRoundTextView.getDelegate().setCornerRadiusTR(0)
        }
    }

    /**
     * 选择position
     */
    fun selectPosition(position: Int?) {
        // A null position stores 0, but no index equals null, so no item ends up checked.
        selectedPosition = position ?: 0
        data.forEachIndexed { index, categoryDataInfo ->
            categoryDataInfo.check = position == index
        }
        // A full refresh is used because the old row, the new row and the rows below each of them
        // all change style.
        notifyDataSetChanged()
    }
}
