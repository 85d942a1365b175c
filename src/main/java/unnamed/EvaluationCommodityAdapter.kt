/*
 * Binds an order item into a commodity row by loading its picPath into ivImg, passing nomal_pic as
 * the fallback drawable. Null items leave the row as it was.
 */
package unnamed

import android.widget.ImageView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.OrderItemValue
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class EvaluationCommodityAdapter :
    BaseAdapter2<OrderItemValue, BaseViewHolder>(R.layout.item_evaluation_list_commodity) {

    override fun convert(holder: BaseViewHolder, item: OrderItemValue?) {
        item?.let {
            ImageLoader2.load(mContext,
                item.picPath,
                holder.getView<ImageView>(R.id.ivImg),
                R.drawable.nomal_pic)
        }
    }

}
