/*
 * Binds one order to an evaluation card in a list. Each bind fills the text fields, then puts two
 * nested RecyclerViews on the card: a horizontal strip of the order's items and a three-column
 * grid of comment photos. It also sets the rating and comment and adjusts the item's bottom
 * margin. The isEvaluated constructor flag fixes, for the whole adapter, whether the evaluate
 * button or the evaluation block is visible. The click listeners registered on tvEvaluate and
 * llDelete are handled by whoever observes the adapter.
 */
package unnamed

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.OrderInfo
import com.bravovel.freshstore.ui.ImagePreviewerActivity
import me.zhanghai.android.materialratingbar.MaterialRatingBar
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class OrderEvaluationAdapter(val isEvaluated: Boolean = false) : BaseAdapter2<OrderInfo, BaseViewHolder>(R.layout.item_evaluation_list) {
    override fun convert(holder: BaseViewHolder, item: OrderInfo?) {
        item?.apply {
            holder.setText(R.id.tvPhone, "${mContext.getString(R.string.evaluation_center_phone)}: $orderNo")
            holder.setText(R.id.tvDate, DeviceUtils.getString2(R.string.sailors_shop_order_order_time) + "："
                    + DateFormatter.formatDayMonthYear(postTime))
            // Sums productNum across the order's items, so items with 2 and 3 show "5"; a null
            // orderItemList leaves the total at 0.
            var total = 0
            orderItemList?.forEach { total += (it.productNum).toInt() }
            holder.setText(R.id.tvQuantity, total.toString())

            val rvCommodity = holder.getView<RecyclerView>(R.id.rvCommodity)
            // Holders are recycled and convert runs again on each bind, so the decoration is added
            // only once to avoid stacking insets.
            if (rvCommodity.itemDecorationCount == 0) {
                rvCommodity.addItemDecoration(FirstItemSpacingDecoration())
            }
            // The layout manager and a fresh item adapter are set on every bind, so a recycled
            // holder never shows a previous order's items.
            rvCommodity.layoutManager = LayoutManagers.createHorizontalListLayoutManager(mContext)
            val adapter = EvaluationCommodityAdapter()
            rvCommodity.adapter = adapter
            adapter.setList(orderItemList)
            holder.setVisible(R.id.tvEvaluate, !isEvaluated)
            holder.setVisible(R.id.llEvaluation, isEvaluated)
            holder.addOnClickListener(R.id.tvEvaluate)
            holder.addOnClickListener(R.id.llDelete)
            val ratingBar = holder.getView<MaterialRatingBar>(R.id.ratingBar)
            // With no orderComment the star defaults to 0, which also selects the negative default
            // text below.
            val star = orderComment?.starLevel?.toFloat() ?: 0.0f
            ratingBar.rating = star
            holder.setText(R.id.tvRating, star.toString())
            val tvComment = holder.getView<TextView>(R.id.tvComment)
            val comment = orderComment?.comment ?: ""
            if (comment == "") {
                tvComment.text = mContext.getString(
                        if (star >= 3) {
                            R.string.commodity_default_positive_evaluation
                        } else {
                            R.string.commodity_default_negative_evaluation
                        }
                )
            } else {
                tvComment.text = comment
            }
            val rvImg = holder.getView<RecyclerView>(R.id.rvImg)
            rvImg.layoutManager = LayoutManagers.createGridLayoutManager(mContext, 3)
            if (rvImg.itemDecorationCount == 0) {
                rvImg.addItemDecoration(GridItemSpacingDecoration())
            }
            ViewUtils.toggleVisible(rvImg, orderComment?.photos?.isNotEmpty() == true)

            val imgAdapter = OrderPhotoAdapter()
            rvImg.adapter = imgAdapter
            imgAdapter.setData(orderComment?.photos)
            // The photo list is copied into a fresh ArrayList at click time and opened at the
            // tapped position.
            imgAdapter.setOnItemClickListener { _, _, position ->
                val list = arrayListOf<String>()
                orderComment?.photos?.forEach {
                    list.add(it)
                }
                ImagePreviewerActivity.startWithPosition(mContext, list, position)
            }
            val layoutParams = holder.itemView.layoutParams
            if (layoutParams is RecyclerView.LayoutParams) {
                // Only the last adapter position (data.size - 1) gets a 10dp bottom margin; every
                // other card is reset to 0 so recycled views don't keep it.
                layoutParams.bottomMargin = DensityUtils.dpToPx(if (holder.layoutPosition == data.size - 1) 10F else 0F)
            }
        }
    }
}
