/*
 * Binds each reason string to a text view and toggles its selection on each tap. Selected rows are
 * tracked by layout position. Each toggle is reported to one replaceable callback with the
 * position, the text and the new selected state.
 */
package unnamed

import android.widget.TextView
import com.bravovel.freshstore.R
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class DeliveryReasonAdapter :
    BaseAdapter2<String, BaseViewHolder>(R.layout.item_delivery_reason) {

    /**
     * Stores row positions, not reason strings, so a selection belongs to a position. A position
     * is added only when it is absent, so it appears at most once.
     */
    private var selectedPositions: MutableList<Int> = mutableListOf()
    /**
     * A no-op until setOnItemClick or setOnReasonCheckListener replaces it, so taps before that
     * change only the selection.
     */
    private var onItemClick: (
    (position: Int, text: String, selected: Boolean) -> Unit) =
        { _, _, _ -> }

    override fun convert(holder: BaseViewHolder, info: String?) {
        if (info != null) {
            holder.getView<TextView>(R.id.tvReason).apply {
                text = info

                // Set on every bind, so a recycled view shows this row's state rather than the
                // state of the row it last displayed.
                isSelected = holder.layoutPosition in selectedPositions

                setOnClickListener {
                    // A tap on a selected row clears it and reports false; a tap on any other row
                    // selects it and reports true.
                    if (selectedPositions.contains(holder.layoutPosition)) {
                        isSelected = false
                        selectedPositions.remove(holder.layoutPosition)
                        onItemClick(holder.layoutPosition, info, false)
                    } else {
                        isSelected = true
                        selectedPositions.add(holder.layoutPosition)
                        onItemClick(holder.layoutPosition, info, true)

                    }
                }
            }
        }
    }


    fun setOnItemClick(onItemClick: ((position: Int, text: String, selected: Boolean) -> Unit)) {
        this.onItemClick = onItemClick
    }

    /** The same as setOnItemClick. */
    fun setOnReasonCheckListener(onItemClick: ((position: Int, text: String, selected: Boolean) -> Unit)) = setOnItemClick(onItemClick)

}
