/*
 * Adapter for the tracking-detail rows, filled through setData, which replaces the whole list.
 */
package unnamed

import androidx.core.content.ContextCompat
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.LogisticsTrackDetail
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** The lines under one logistics stage: what happened and when; a failure shows in the accent colour. */
class TrackCallback : BaseAdapter2<LogisticsTrackDetail, BaseViewHolder>(R.layout.item_logistic_track) {

    override fun setData(list: List<LogisticsTrackDetail>?) = setList(list)

    override fun convert(holder: BaseViewHolder, item: LogisticsTrackDetail?) {
        item ?: return
        holder.setText(R.id.tvTrackDesc, item.desc)
        holder.setText(R.id.tvTrackTime, item.time)
        // Both branches set a colour, so a recycled row that showed a failure is reset to the
        // other colour.
        holder.setTextColor(R.id.tvTrackDesc, ContextCompat.getColor(context, if (item.isFail) R.color.colorAccent else R.color.color_999999))
    }
}
