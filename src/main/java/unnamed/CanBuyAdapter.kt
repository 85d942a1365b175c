/*
 * Lists CanBuyBean items in the confirm-order row layout, where each row shows only the item's
 * cover image.
 */
package unnamed

import android.widget.ImageView

import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.CanBuyBean
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import java.util.ArrayList

class CanBuyAdapter (data:ArrayList<CanBuyBean>?) : BaseAdapter2<CanBuyBean, BaseViewHolder>(R.layout.confirmorderadapter,data) {
    override fun convert(helper: BaseViewHolder, item: CanBuyBean?) {
        // Loads coverImage into iv_image, with nomal_pic as the placeholder. A null item still
        // passes a null URL to the loader.
        ImageLoader2.loadImageWithPlaceholder(context,item?.coverImage,helper.getView(R.id.iv_image) as ImageView,R.drawable.nomal_pic)
    }

}
