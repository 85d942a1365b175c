/*
 * Binds each place result to its name and address rows, and hides the name row when there is no
 * name.
 */
package unnamed

import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.GeocodeBeanResult
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Places from the maps service (reverse geocoding or text search): the name and the full address.
 * With showLocation, the first row (the nearest place) also carries the "locate again" view
 * llLocation, reported as a child click.
 */
class NearbyAddressAdapter(private val showLocation: Boolean = true) :
    BaseAdapter2<GeocodeBeanResult, BaseViewHolder>(R.layout.item_nearby_address) {

    init {
        // Taps on llLocation come back through the adapter's child-click listener.
        addChildClickViewIds(R.id.llLocation)
    }

    override fun convert(helper: BaseViewHolder, item: GeocodeBeanResult?) {
        // Reverse geocoding gives no name: then only the address shows.
        helper.setText(R.id.tvName, item?.name.orEmpty())
        helper.setGone(R.id.tvName, item?.name.isNullOrEmpty())
        helper.setText(R.id.tvAddress, item?.formatted_address.orEmpty())
        // layoutPosition counts header rows, so subtracting headerLayoutCount gives the data
        // index. With one header, the first place sits at layoutPosition 1, 1 - 1 = 0, and only
        // that row shows llLocation.
        helper.setGone(R.id.llLocation, !(showLocation && helper.layoutPosition - headerLayoutCount == 0))
    }
}
