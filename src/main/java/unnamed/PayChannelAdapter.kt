/*
 * Binds each pay group row and, on every bind, builds a fresh inner PayMethodAdapter for its
 * channels. The ticks live on the SubChannels objects themselves, so redrawing the outer list
 * redraws every inner list from that state.
 */
package unnamed

import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.PayChannels
import com.bravovel.freshstore.bean.SubChannels
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The pay method groups, each listing its channels while expanded. Choosing a channel unticks every
 * other one, in all groups, and tells the listener.
 */
class PayChannelAdapter : BaseAdapter2<PayChannels, BaseViewHolder>(R.layout.item_pay_channel) {
    private var onChannelSelected: (SubChannels?) -> Unit = {}

    fun setOnChannelSelectedListener(listener: (SubChannels?) -> Unit) {
        onChannelSelected = listener
    }

    override fun convert(holder: BaseViewHolder, item: PayChannels?) {
        item ?: return
        holder.setText(R.id.tvChannelName, item.name)
        holder.itemView.setOnClickListener {
            item.expanded = !item.expanded
            // Rebinding the row runs convert again, which shows or hides its channel list by the
            // new expanded value.
            notifyItemChanged(holder.layoutPosition)
        }
        val channelList = holder.getView<RecyclerView>(R.id.rvChannel)
        channelList.toggleVisible(item.expanded)
        val methods = PayMethodAdapter()
        channelList.layoutManager = LayoutManagers.createVerticalListLayoutManager(context)
        channelList.adapter = methods
        methods.setList(item.subChannels)
        methods.setOnItemClickListener { _, _, position ->
            val chosen = methods.getItem(position)
            // A channel whose isShow() is anything but "0" cannot be chosen, and the tap changes
            // nothing. A null value counts as "0".
            if ("0" != (chosen.isShow() ?: "0")) return@setOnItemClickListener
            // Identity, not equality, picks the one ticked channel. For example, choosing a
            // channel in the second group clears a tick in the first.
            data.forEach { group -> group.subChannels?.forEach { it.isCheck = it === chosen } }
            notifyDataSetChanged()
            onChannelSelected(chosen)
        }
    }
}
