/*
 * Binds each gift that ran short into a giftshortageadapter row, setting its name text and its
 * rounded cover. Both values are read through a nullable item, so a null item hands null to each
 * call.
 */
package unnamed

import android.widget.ImageView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.ProductLists
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The gifts that ran short: cover and name of each.
 */
class GiftShortageAdapter(data: ArrayList<ProductLists>?) :
    BaseAdapter2<ProductLists, BaseViewHolder>(R.layout.giftshortageadapter, data) {
    override fun convert(helper: BaseViewHolder, item: ProductLists?) {
        helper.setText(R.id.tv_name, item?.name)
        helper.getView<ImageView>(R.id.iv_image).loadRoundedImage(item?.coverImage)
    }
}
