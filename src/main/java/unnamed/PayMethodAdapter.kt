/*
 * Binds payment sub-channels to list rows: name, rounded icon, check state and, for bank transfers
 * only, a fee description. The isShow flag drives dimming and enablement, and onDefaultCheck
 * receives the check view of each checked row on every bind.
 */
package unnamed

import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.SubChannels
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PayMethodAdapter : BaseAdapter2<SubChannels, BaseViewHolder>(R.layout.item_pay_method) {
    @JvmField
    var onDefaultCheck: (ImageView) -> Unit =  DefaultOnCheck
    override fun convert(holder: BaseViewHolder, item: SubChannels?) {
        if (item != null) {
            holder.setText(R.id.tvName, item.targetOrg)
            holder.getView<ImageView>(R.id.ivImg).loadRoundedImage(item.icon)

            val isEnabled = item.isShow()
            // "1" marks a channel that cannot be chosen: its icon is dimmed
            if ("1" == isEnabled?:"0") holder.getView<ImageView>(R.id.ivImg).imageAlpha = 100;

            val ivCheck = holder.getView<ImageView>(R.id.ivCheck)
            ivCheck.isSelected = item.isCheck

            if (item.isCheck) onDefaultCheck(ivCheck)

            // A null isShow counts as "0", so the check view is enabled; any other value disables
            // it.
            ivCheck.isEnabled = "0" == (item.isShow()?:"0")

            // Same rule: "0" or null gives the full name colour, anything else the _50 colour.
            holder.setTextColor(R.id.tvName, ContextCompat.getColor(context, if ("0" == (item.isShow()?:"0")) R.color.color_333333 else R.color.color_333333_50))

            // Other channels get an empty string, so a recycled row keeps no earlier fee text.
            holder.setText(R.id.tvDesc, if (item.channel == "BANK_TRANSFER") item.serviceCharge.orDefault("Biaya penanganan RP 3000 untuk metode pembayaran ini") else "")
        }
    }

    fun setOnDefaultCheck(onDefaultCheck: (ImageView) -> Unit ){
        this.onDefaultCheck = onDefaultCheck
    }

    /** Default handler for the checked channel's check view; does nothing. */
    object DefaultOnCheck: (ImageView)->Unit {
        override fun invoke(view: ImageView) {
        }
    }

}
