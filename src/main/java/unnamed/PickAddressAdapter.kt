package unnamed

import com.bravovel.freshstore.R
import com.bravovel.freshstore.lib.base.entities.DefaultPickAddressPoint

class PickAddressAdapter :
    mo<DefaultPickAddressPoint, wo>(R.layout.item_main_colone_select) {

    /**
     * A null point skips all binding for the row.
     */
    override fun E(helper: wo, point: DefaultPickAddressPoint?) {
        point?.let {
            // The tag text depends only on isShare.
            if (point.isShare) {
                helper.M(R.id.tagTv, ResUtils.getString(R.string.home_pick_share_friends))
            } else {
                helper.M(R.id.tagTv, ResUtils.getString(R.string.home_pick_share_last))
            }
            helper.M(R.id.nameTv, point.foremanName)
            helper.M(R.id.addressTv, point.pickAddr)
            helper.M(R.id.distanceTv, point.distanceDesc)
            // The state of distanceTv follows whether distanceDesc is non-empty, and checkIv
            // follows isSelect.
            helper.s(R.id.distanceTv, SpanUtils.isNotEmpty(point.distanceDesc))
            helper.s(R.id.checkIv, point.isSelect)
        }
    }
}
