/*
 * Binds one join-group entry into a row: an icon, its text, and an optional font size and text
 * colour.
 */
package unnamed

import android.widget.ImageView
import android.widget.TextView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.lib.base.entities.AddGroupBeanContext
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class WhatsappJoinAdapter : BaseAdapter2<AddGroupBeanContext,BaseViewHolder>(R.layout.item_pay_join_whatsapp) {
    override fun convert(helper: BaseViewHolder, context: AddGroupBeanContext?) {
        // A null item returns early, so the recycled row keeps whatever it showed before.
        if (context == null) {
            return
        }
        val mTvContent=helper.getView<TextView>(R.id.joinContentTv)
        ImageLoader2.loadImage(helper.itemView.context, context.image, helper.getView<ImageView>(R.id.joinIconIv))
        helper.setText(R.id.joinContentTv,context.text)
        // A size of 0 keeps the layout's text size, and any other value is set in sp.
        if(context.fontSize!=0f){
            mTvContent.textSize = context.fontSize
        }
        // An empty colour keeps the layout's colour. Otherwise the string goes to
        // parseColorOrDefault with "#5E5E5E" as the default.
        if (context.color.isNotEmpty()){
            mTvContent.setTextColor(parseColorOrDefault(
                context.color, "#5E5E5E"
            ))
        }
    }
}
