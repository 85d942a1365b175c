/*
 * Binds each item's name, selling point and cover thumbnail into a list row; a null item still
 * binds, with null text and a null image source.
 */
package unnamed

import android.widget.ImageView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.module.cookbook.ui.data.CookModel
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CookAdapter(data: List<CookModel.DataInfo?>?) :
    BaseAdapter2<CookModel.DataInfo, BaseViewHolder>(R.layout.cook_recommend_item, data) {
    override fun convert(helper: BaseViewHolder, item: CookModel.DataInfo?) {
        // The second setText runs only if the first returns non-null.
        helper.setText(R.id.tv_title, item?.name)
            ?.setText(R.id.tv_describe, item?.sellingPoint)
        ImageLoader2.loadImage(
            context,
            item?.coverThumPicture,
            helper.getView<ImageView>(R.id.iv_productImage)
        )
    }
}
