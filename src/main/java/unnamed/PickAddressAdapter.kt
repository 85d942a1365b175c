/*
 * Binds DefaultPickAddressPoint items into item_main_colone_select rows. convert fills the tag,
 * name, address and distance texts, and it hides the check icon unless the point is selected.
 */
package unnamed

import com.bravovel.freshstore.R
import com.bravovel.freshstore.lib.base.entities.DefaultPickAddressPoint
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import unnamed.BaseAdapter2
import unnamed.DeviceUtils as ResUtils

class PickAddressAdapter :
    BaseAdapter2<DefaultPickAddressPoint, BaseViewHolder>(R.layout.item_main_colone_select) {

    override fun convert(helper: BaseViewHolder, point: DefaultPickAddressPoint?) {
        // A null point skips binding, so the recycled holder keeps whatever it last showed.
        point?.let {
            if (point.isShare) {
                helper.setText(R.id.tagTv, ResUtils.getString(R.string.home_pick_share_friends))
            } else {
                helper.setText(R.id.tagTv, ResUtils.getString(R.string.home_pick_share_last))
            }
            helper.setText(R.id.nameTv, point.foremanName)
            helper.setText(R.id.addressTv, point.pickAddr)
            helper.setText(R.id.distanceTv, point.distanceDesc)
            // The distance view is hidden whenever SpanUtils.isNotEmpty reports the description
            // empty.
            helper.setGone(R.id.distanceTv, !SpanUtils.isNotEmpty(point.distanceDesc))
            helper.setGone(R.id.checkIv, !point.isSelect)
        }
    }
}
