/*
 * Shows category entries in a list and lets a caller mark one entry selected by its id. A selected
 * entry's image is loaded with a tint colour and an extra 2dp argument, while an unselected one is
 * loaded with only the placeholder.
 */
package unnamed

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import android.annotation.SuppressLint
import android.widget.ImageView
import com.blankj.utilcode.util.ColorUtils
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.CategoryType

class CategoryAdapter : BaseAdapter2<CategoryType, BaseViewHolder>(R.layout.holder_item_category_second) {

    override fun convert(helper: BaseViewHolder, item: CategoryType?) {
        if (item != null) {
            item.takeIf { it.isSelect }?.let {
                val categoryIv = helper.getView<ImageView>(R.id.categoryIv)
                categoryIv.loadTintImage(
                    it.secondCategoryImage,
                    R.drawable.ic_placeholder_category,
                    DensityUtils.dp2px(2f),
                    ColorUtils.getColor(R.color.colorPrimaryDark)
                )
            } ?: run {
                val categoryIv = helper.getView<ImageView>(R.id.categoryIv)
                categoryIv.loadTintImage(
                    item.secondCategoryImage,
                    R.drawable.ic_placeholder_category,
                )
            }
        }

        // The name is set even when the item is null, which puts null text into the row.
        helper.setText(R.id.categoryTv, item?.secondCategoryName)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun selectCategory(secondAppCategoryId: String?): Int {
        // The fold keeps the index of the last matching entry, or 0 if none match. For example,
        // with ids a, b, c and "b" selected, the flags become false, true, false and the result is
        // 1. An unknown id clears every flag and still returns 0. Every row is then redrawn.
        return data.foldIndexed(0) { index, acc, categoryType ->
            categoryType.isSelect = categoryType.secondCategoryId == secondAppCategoryId
            if (categoryType.isSelect) index else acc
        }.also { notifyDataSetChanged() }
    }
}
