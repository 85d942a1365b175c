/*
 * Binds one self-pickup point to its list row: name, address and distance text, a stop marker, a
 * selection mark and the foreman photo, with a placeholder shown while it loads.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.SelfPickPointInfo
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PickPointAdapter : BaseAdapter2<SelfPickPointInfo, BaseViewHolder>(R.layout.item_colonel_selected) {
    override fun convert(helper: BaseViewHolder, item: SelfPickPointInfo?) {
        helper.setText(R.id.tv_name, item?.pickName)
        helper.setText(R.id.tv_address, item?.pickAddr)
        helper.setText(R.id.tv_distance, item?.distanceDesc)
        // The stop marker shows only when enable is exactly false, so a null item keeps it hidden.
        helper.setVisible(R.id.stopTv,item?.enable == false)
        val ivPicture : ImageView = helper.getView<ImageView>(R.id.iv_avatar)
        val navigationTv = helper.getView<View>(R.id.navigationTv)
        navigationTv.setOnClickListener {
            if (item != null) {
                MapNavigator.navigate(item.latitude, item.longitude)
            }
        }
        // The navigation view gets a click handler above but is then hidden, so it is never shown
        // on this row.
        helper.setVisible(R.id.navigationTv,false)
        // The mark is selected only when isSelect is true; false or a null item clears it, which
        // resets rows that are reused.
        helper.getView<ImageView>(R.id.mitraSelectIv).isSelected = item?.isSelect == true
        ImageLoader2.loadImageWithPlaceholder(context, item?.foremanPhoto, ivPicture, R.drawable.image_ic_placeholder)
    }
}
