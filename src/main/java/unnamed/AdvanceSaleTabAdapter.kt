/*
 * Binds selectable tab items to a row layout and keeps exactly one tab marked selected. convert
 * styles each row from its bean's select flag, and selectPosition rewrites every flag and then
 * redraws the list.
 */
package unnamed

import androidx.core.content.ContextCompat

import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.AdvanceSaleTabBean
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class AdvanceSaleTabAdapter(data: List<AdvanceSaleTabBean>) : BaseAdapter2<AdvanceSaleTabBean, BaseViewHolder>(R.layout.adapter_advancesaleatb, data) {
    /**
     * A null bean shows no text, hides the indicator view and uses the all3 colour; a selected
     * bean gets the indicator and colorPrimary.
     */
    override fun convert(helper: BaseViewHolder, bean: AdvanceSaleTabBean?) {
        helper.setText(R.id.tv_value, bean?.textValue)
                .setVisible(R.id.view, bean?.select ?: false)
                .setTextColor(R.id.tv_value, ContextCompat.getColor(context, if (bean?.select == true) R.color.colorPrimary else R.color.all3))
    }

    fun selectPosition(position: Int) {
        // Only the matching index ends up true. For example, position 2 in four items gives false,
        // false, true, false, and an out-of-range position clears them all.
        data.forEachIndexed { index, advanceSaleTabBean ->
            advanceSaleTabBean.select = position == index
        }
        notifyDataSetChanged()
    }
}
