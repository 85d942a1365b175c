/*
 * Loads each address into picture_iv of a row inflated from the caller's layout, so any layout
 * holding that id can be used.
 */
package unnamed

import android.widget.ImageView
import com.bravovel.freshstore.R
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** Pictures by their addresses, one per row of layoutId (its picture_iv). */
class PictureAdapter(layoutId: Int) : BaseAdapter2<String, BaseViewHolder>(layoutId) {
    override fun convert(helper: BaseViewHolder, item: String?) {
        ImageLoader2.load(context, item, helper.getView<ImageView>(R.id.picture_iv))
    }
}
