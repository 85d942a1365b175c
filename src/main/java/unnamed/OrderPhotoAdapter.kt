/*
 * Binds each photo address string to ivPhoto through ImageLoader2.load.
 */
package unnamed

import android.widget.ImageView
import com.bravovel.freshstore.R
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** The photos of an order's review, by their addresses. */
class OrderPhotoAdapter : BaseAdapter2<String, BaseViewHolder>(R.layout.item_order_photo) {

    override fun convert(helper: BaseViewHolder, item: String) {
        ImageLoader2.load(context, item, helper.getView<ImageView>(R.id.ivPhoto))
    }
}
