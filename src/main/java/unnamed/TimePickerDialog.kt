/*
 * Holds two lists that share one row layout. Tapping a day marks it selected, redraws the day list
 * and fills the slot list with that day's storeDeliveryTimes. setItems fills the days and selects
 * the starting one, so it must run before any tap can do anything. A slot tap reads the slot at
 * the tapped position and calls the listener that addOnClickListener set last; until then the
 * default listener does nothing. The window sits at the bottom of the screen at full width.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.DeliveryTimeSlot
import com.bravovel.freshstore.bean.LeftBean2
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The delivery time choice, at the bottom of the screen: the days on the left, the chosen day's
 * time slots on the right (a slot with a remark shows it). A tap on a slot gives its start, end
 * and text to the listener.
 */
class TimePickerDialog(activity: Activity) : Dialog(activity, R.style.bottom_dialog) {
    private val days = DayAdapter()
    private val slots = SlotAdapter()
    private var listener: (String?, String?, String) -> Unit = { _, _, _ -> }

    init {
        setContentView(R.layout.dialog_time_picker)
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        findViewById<RecyclerView>(R.id.rv_days).apply {
            layoutManager = LayoutManagers.createVerticalListLayoutManager(context)
            adapter = days
        }
        findViewById<RecyclerView>(R.id.rv_slots).apply {
            layoutManager = LayoutManagers.createVerticalListLayoutManager(context)
            adapter = slots
        }
        days.setOnItemClickListener { _, _, position -> selectDay(position) }
        slots.setOnItemClickListener { _, _, position ->
            val slot = slots.data[position]
            // A slot without text passes "", so the listener's third argument is never null; start
            // and end may still be null.
            listener(slot.startTime, slot.endTime, slot.timeText ?: "")
        }
    }

    /** The days to choose from, with day index shown first. */
    fun setItems(items: List<LeftBean2>?, index: Int) {
        days.setList(items.orEmpty())
        // An out-of-range index is clamped, e.g. index 5 with 3 days selects position 2. With no
        // days nothing is selected and the slot list keeps its old rows.
        if (!items.isNullOrEmpty()) selectDay(index.coerceIn(0, items.size - 1))
    }

    fun addOnClickListener(listener: (String?, String?, String) -> Unit) {
        this.listener = listener
    }

    private fun selectDay(position: Int) {
        days.selected = position
        // The whole list is redrawn because both the previously selected row and the new one must
        // update their isSelected state.
        days.notifyDataSetChanged()
        slots.setList(days.data[position].storeDeliveryTimes)
    }

    private class DayAdapter : BaseAdapter2<LeftBean2, BaseViewHolder>(R.layout.item_time_text) {
        var selected = 0

        override fun convert(helper: BaseViewHolder, item: LeftBean2?) {
            helper.setText(R.id.tv_text, item?.dateText)
            helper.itemView.isSelected = helper.layoutPosition == selected
        }
    }

    private class SlotAdapter : BaseAdapter2<DeliveryTimeSlot, BaseViewHolder>(R.layout.item_time_text) {
        override fun convert(helper: BaseViewHolder, item: DeliveryTimeSlot?) {
            val remark = item?.remark
            helper.setText(R.id.tv_text, if (remark.isNullOrEmpty()) item?.timeText else "${item?.timeText} ($remark)")
            // Unlike a day, a slot gets its highlight from its own check flag, not from taps in
            // this dialog.
            helper.itemView.isSelected = item?.check == true
        }
    }
}
