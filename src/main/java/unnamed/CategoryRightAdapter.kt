/*
 * Backs a sectioned category list with two view types: viewTypeA rows show a category name and
 * viewTypeB rows are group headers showing the category type. Choosing the layout and binding the
 * row both switch on the same view type. FullSpanUtil is told about viewTypeB both when the
 * adapter attaches to a RecyclerView and when each holder attaches to the window, so header rows
 * can span the whole row.
 */
package unnamed

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.RightBean
import com.bravovel.freshstore.cview.FlowLayoutLine
import com.chad.library.adapter.base.viewholder.BaseViewHolder as ItemViewHolder

class CategoryRightAdapter(mContext: Context, data: List<SectionItem<RightBean>>) : BaseItemAdapter<RightBean, SectionItem<RightBean>>(data.toMutableList()) {

    val itemMap = HashMap<RightBean, ProductExposeData>()

    /**
     * Wrap-content params with margins of 10, 5, 20 and 5 raw pixels for left, top, right and
     * bottom.
     */
    var itemLayoutParams: LinearLayout.LayoutParams? = LinearLayout.LayoutParams(-2, -2).apply { setMargins(10, 5, 20, 5) }

    var context: Context = mContext

    var headerView: TextView? = null
    var flowLayout: FlowLayoutLine?=null

    /**
     * 绑定右侧类目名称
     */
    fun bindRightName(viewHolder: ItemViewHolder, data: RightBean) {
        viewHolder.setText(R.id.tv_rightName, data.name)
    }

    /**
     * Returns 0 for any view type other than the two known ones.
     */
    override fun getLayoutRes(viewType: Int): Int {
        when (viewType) {
            viewTypeA -> return R.layout.rightadaptercategory
            viewTypeB -> return R.layout.item_group_category
        }
        return 0
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        FullSpanUtil.onAttachedToRecyclerView(recyclerView, this, viewTypeB)
    }

    override fun onViewAttachedToWindow(holder: ItemViewHolder) {
        super.onViewAttachedToWindow(holder)
        FullSpanUtil.onViewAttachedToWindow(holder, this, viewTypeB)
    }

    override fun bindItem(holder: ItemViewHolder, position: Int, extra: Int, item: RightBean) {
        when (holder.getItemViewType()) {
            viewTypeB -> holder.setText(R.id.tv_HeadName, item.categoryType)
            viewTypeA -> bindRightName(holder, item)
        }
    }

    /**
     * dp转为px
     */
    fun dp2px(context: Context, dpValue: Float): Int {
        val scale = context.getResources().getDisplayMetrics().density
        // Adds 0.5 before truncating so the result rounds to the nearest pixel: 10dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (dpValue * scale + 0.5f).toInt()
    }

    companion object {
        val spanCount = 4
    }
}
