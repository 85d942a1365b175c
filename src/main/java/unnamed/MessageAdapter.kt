package unnamed

import android.annotation.SuppressLint
import android.text.TextUtils
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bravovel.freshstore.bean.Message
import com.bravovel.freshstore.R

class MessageAdapter : BaseAdapter2<Message, BaseViewHolder>(R.layout.item_message) {
    override fun convert(holder: BaseViewHolder, item: Message?) {
        item?.run {
            holder.setText(R.id.tvTime, createdTime)
            holder.setText(R.id.tvTitle, title)
            holder.setText(R.id.tvContent, body)

            val img = holder.getView<ImageView>(R.id.ivImg)
            img.isVisible = !TextUtils.isEmpty(image)
            ImageLoader2.loadImage(context, image, img)

            holder.setVisible(R.id.unReadTv, isUnRead)
            (holder.itemView.layoutParams as? RecyclerView.LayoutParams)?.run {
                // Holders are recycled, so the margin is set on every bind: 20dp for the last item
                // and 0 for every other item.
                bottomMargin = DensityUtils.dp2px(
                    if (holder.layoutPosition == data.size - 1) 20.0f else 0.0f,
                )
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun getIdsAndMarkRead(visibleFirst: Int): String {
        // -1 means no item is visible, so nothing is marked and the result is empty.
        return if (visibleFirst == -1) {
            ""
        } else try {
            val sBuilder = StringBuilder()
            // The range includes data.size, but getOrNull returns null for that index, so it is
            // skipped.
            for (i in visibleFirst..data.size) {
                val message = data.getOrNull(i)
                // Only messages with non-null data that has no "jumpUrl" (and, below, no
                // "jumpType") are marked read here.
                val data = !(message?.data == null || message?.data.toString().contains("jumpUrl"))
                if (data && message?.isUnRead == true) {
                    if (!message.data.toString().contains("jumpType")){
                        message.read = 1
                        sBuilder.append(message.id).append(",")
                    }
                }
            }
            var ids = sBuilder.toString()
            if (ids.isNotEmpty()) {
                // This drops the trailing comma, so "3,7," becomes "3,7".
                ids = ids.substring(0, sBuilder.length - 1)
                notifyDataSetChanged()
            }
            ids
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun markReadById(id: String?) {
        data.forEachIndexed { index, message ->
            if (message.id == id) {
                message.read = 1
                notifyItemChanged(index)
                // Only the first message with a matching id is updated.
                return
            }
        }
    }
}
