/*
 * Binds LogisticNode rows into a vertical timeline. Rows are compared with a shared currentStatus
 * threshold. A node whose status is at or below the threshold gets a selected icon and line, dark
 * status text and a visible time. Other nodes are grey and their time is hidden. setCurrentStatus
 * changes the threshold and rebinds every row.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.LogisticNode
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class LogisticNodeAdapter : BaseAdapter2<LogisticNode, BaseViewHolder>(R.layout.item_logistice_node) {

    companion object {
        val statusWaitSend = 100
        val statusSending = 200
        val statusWaitReceive = 300
        val statusCompleted = 400
    }

    /**
     * Starts at 0, so until setCurrentStatus is called, no node with status 100 to 400 is
     * highlighted.
     */
    private var currentStatus = 0

    override fun convert(holder: BaseViewHolder, node: LogisticNode?) {
        node ?: return

        (holder.getView(R.id.ivImg) as ImageView).apply {
            // Statuses other than the four constants set no image, so such a row keeps whatever
            // image its reused view already had.
            when (node.status) {
                statusWaitSend -> {
                    setImageResource(R.drawable.selector_logistic_wait_send)
                }

                statusSending -> {
                    setImageResource(R.drawable.selector_logistic_sending)
                }

                statusWaitReceive -> {
                    setImageResource(R.drawable.selector_logistic_wait_receive_or_pick)
                }

                statusCompleted -> {
                    setImageResource(R.drawable.selector_logistic_completed)
                }
            }
            isSelected = node.status <= currentStatus
        }

        holder.setText(R.id.tvStatus, node.statusName)
        // With sub-entries present, the time comes from the first sub-entry, or is empty if that
        // time is null.
        holder.setText(
            R.id.tvTime,
            if (node.subList.isEmpty()) node.time else node.subList.getOrNull(0)?.time ?: ""
        )
        holder.setTextColor(
            R.id.tvStatus,
            ContextCompat.getColor(context, if (node.status <= currentStatus) R.color.color_333333 else R.color.color_999999)
        )

        // Example: with currentStatus 200, nodes 100 and 200 show their time, and 300 and 400 hide
        // it.
        holder.setVisible(R.id.tvTime, node.status <= currentStatus)

        val vLine: View = holder.getView(R.id.vLine)
        val rvSub = holder.getView(R.id.rvSub) as RecyclerView
        vLine.toggleGone(holder.layoutPosition == data.size - 1)
        vLine.isSelected = node.status <= currentStatus

        rvSub.toggleGone(node.subList.isEmpty())
        if (node.subList.isNotEmpty()) {
            rvSub.layoutManager = LayoutManagers.createVerticalListLayoutManager(context)
            val trackCallback = TrackCallback()
            rvSub.adapter = trackCallback
            trackCallback.setData(node.subList)
        }

        (holder.itemView.layoutParams as? RecyclerView.LayoutParams)?.run {
            bottomMargin = DensityUtils.dp2px(if (holder.layoutPosition == data.size - 1) 20.0F else 0.0F)
        }
    }

    fun setCurrentStatus(status: Int) {
        this.currentStatus = status
        notifyDataSetChanged()
    }
}
